package net.quarovo.apexintegration.modules.wardrobe.ui;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;
import net.quarovo.apexintegration.modules.profile.ui.ProfileStyle;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.pages.CollectionCosmeticsPage;
import net.quarovo.apexintegration.modules.wardrobe.ui.pages.CollectionsPage;
import net.quarovo.apexintegration.modules.wardrobe.ui.pages.CosmeticPage;
import net.quarovo.apexintegration.modules.wardrobe.ui.pages.MessagesPage;
import net.quarovo.apexintegration.modules.wardrobe.ui.pages.NewPage;
import net.quarovo.apexintegration.modules.wardrobe.ui.pages.OutfitsPage;
import net.quarovo.apexintegration.modules.wardrobe.ui.pages.TitlesPage;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.EmojiView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.EmoteView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.GradientView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.MessageView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.PinView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TitleView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.WearableView;
import net.quarovo.apexintegration.packets.network.RealmPacket;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.profile.ProfileOverviewPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCollectionsPacket;

/** The wardrobe: everything wearable, with styling and gradients in its own tab. */
@Environment(EnvType.CLIENT)
public final class WardrobeScreen extends MenuScreen {

    /** Per-page remembered browsing state. */
    public static final class Memory {
        public String tab = "all";
        public String show = "all";
        /** Type filter chip: "all" or a WardrobeType enum name. */
        public String type = "all";
        public String sort;
        public boolean reversed;
        public boolean favourites;
        public String search = "";
        public String selected;
        public boolean reveal;
    }

    /** A pending equip awaiting a slot pick. */
    public record Pick(int slot, WardrobeType type, String outfitName) {}
    
    /**
     * This is static and keyed by tab id, so browsing state outlives any one screen until
     * forget().
     */
    private static final Map<String, Memory> MEMORY = new HashMap<>();

    /** The last page, remembered in-game — a fresh screen opens where it left off. */
    private static String lastPage = "outfits";

    /** The last page viewed for someone else. */
    private static String lastViewPage;

    /** The character whose wardrobe this is. */
    public final UUID target;

    public final String targetName;
    private final boolean asOthers;

    private final Map<String, WardrobePage> pages = new LinkedHashMap<>();
    private final Map<WardrobeType, TypeView> views = new EnumMap<>(WardrobeType.class);

    /** The current page. */
    private String current;

    /** A pending equip awaiting a slot pick. */
    private Pick pick;

    /**
     * @param page drill straight to one ("outfits", "collections", …);
     *             null restores the last-visited one
     */
    public WardrobeScreen(String page, UUID target, String targetName) {
        super(class_2561.method_43471("wardrobe.title"), "wardrobe/main");
        var client = class_310.method_1551();
        this.target = target;
        // The self-as-others view applies only to your own wardrobe with a player present. The
        // shown name then becomes your own name, since the passed name may be empty.
        this.asOthers = target.equals(WardrobeCache.SELF)
                && ProfileScreen.selfAsOthers() && client.field_1724 != null;
        this.targetName = asOthers ? client.field_1724.method_7334().getName()
                : targetName;
        // Every type gets a view, so view() never yields null for a non-null type.
        for (var type : WardrobeType.values()) {
            views.put(type, switch (type) {
                case PINS -> new PinView(this);
                case EMOJIS -> new EmojiView(this);
                case EMOTES -> new EmoteView(this);
                case TITLES -> new TitleView(this);
                case JOIN_MESSAGES, QUIT_MESSAGES -> new MessageView(this, type);
                case TITLE_GRADIENTS, NICKNAME_GRADIENTS -> new GradientView(this, type);
                default -> new WearableView(this, type);
            });
        }
        // Page ids are the keys go() checks. Cosmetic pages are keyed by their type's nav.
        pages.put("outfits", new OutfitsPage(this));
        pages.put("collections", new CollectionsPage(this));
        pages.put("collection-cosmetics", new CollectionCosmeticsPage(this));
        pages.put("new", new NewPage(this));
        for (var type : List.of(
                WardrobeType.HEADWEAR, WardrobeType.BODYWEAR, WardrobeType.HELD_ITEMS,
                WardrobeType.BALLOONS, WardrobeType.PINS, WardrobeType.EMOJIS, WardrobeType.EMOTES)) {
            pages.put(type.nav, new CosmeticPage(this, type));
        }
        pages.put("titles", new TitlesPage(this));
        pages.put("joinquit", new MessagesPage(this));
        watch(WardrobeCache::version);
        net(WardrobeNet.net());
        watch(ProfileCache::version);
        net(ProfileNet.net());
        // Wardrobe messages always go to whichever page is current.
        WardrobeNet.net().onMessage(this::status);
        // This runs before binding, when ui() is null, so go() skips the nav highlight and bind()
        // sets it from current.
        go(page != null ? page : lastPage);
    }

    /**
     * Drops the in-game memory on disconnect — a fresh connection starts
     * at My Outfits with the default sort and filter.
     */
    public static void forget() {
        MEMORY.clear();
        lastPage = "outfits";
        lastViewPage = null;
    }

    /** The page last viewed when visiting other players, or null. */
    public static String lastViewPage() {
        return lastViewPage;
    }

    /** True when this is viewing someone else's wardrobe. */
    public boolean viewMode() {
        // This is true both for other players and for yourself viewed as others.
        return asOthers || !target.equals(WardrobeCache.SELF);
    }

    /** A page's remembered browsing state. */
    public Memory memory(String tab) {
        return MEMORY.computeIfAbsent(tab, id -> new Memory());
    }

    /** The view module for a type. */
    public TypeView view(WardrobeType type) {
        return views.get(type);
    }

    /** A pending equip awaiting a slot pick. */
    public Pick pick() {
        return pick;
    }

    /** Points a preview at the viewed player's skin — view mode only. */
    public void skin(PlayerPreview m) {
        var client = class_310.method_1551();
        // Outside view mode, or with no connection, the preview is reset to no profile and an
        // empty skin.
        if (!viewMode() || client.method_1562() == null) {
            m.profile(null).skin("");
            return;
        }
        // In self-as-others mode the target is the SELF constant, so the tab list is searched by
        // your own UUID instead.
        var info = client.method_1562()
                .method_2871(asOthers && client.field_1724 != null
                        ? client.field_1724.method_5667() : target);
        if (info != null) {
            m.profile(info.method_2966()).skin("");
            return;
        }
        // Not in the tab list: fall back to the overview cache, then a gentle fetch
        var overview = ProfileCache.get(target, "overview", ProfileOverviewPacket.class);
        // The fetch is sent only when the overview is missing and the profile client exists. The
        // skin stays empty until it arrives.
        if (overview == null && ProfileClient.isAvailable()) {
            ProfileNet.request(target, "overview", "", false);
        }
        m.profile(new GameProfile(target, targetName))
                .skin(overview == null ? "" : overview.skin());
    }

    /**
     * Their name — plain text, so underscores never read as formatting.
     */
    public class_2561 playerName() {
        var client = class_310.method_1551();
        return class_2561.method_43470(viewMode() ? targetName
                : client.field_1724 == null ? "Steve" : client.field_1724.method_7334().getName());
    }

    /** Shows one page, remembering it — unknown names fall back to My Outfits. */
    public void go(String id) {
        // lastPage stores nav(), not the id, and the constructor passes it straight back to go().
        // Unknown values land on outfits.
        current = pages.containsKey(id) ? id : "outfits";
        var nav = pages.get(current).nav();
        // Self-as-others visits also count as SELF here, since the target stays SELF.
        if (target.equals(WardrobeCache.SELF)) {
            lastPage = nav;
        } else {
            // Visits to others keep their own page memory
            lastViewPage = nav;
        }
        showPage(pages.get(current));
        if (ui() != null) {
            ui().find("nav", Nav.class).current(nav);
        }
    }

    /** Drills to a collection's subcategory, optionally revealing one cosmetic. */
    public void openSub(String rule, String sub, String highlight) {
        ((CollectionCosmeticsPage) pages.get("collection-cosmetics")).open(rule, sub);
        var memory = memory("collection-cosmetics");
        memory.selected = highlight;
        memory.reveal = highlight != null;
        go("collection-cosmetics");
        // go() only shows the page, so again() is needed to re-ask it for the subcategory set by
        // open().
        pages.get(current).again();
    }

    /** Picks up or lets go of a pending equip, switching to the matching page. */
    public void pick(Pick decision) {
        // A null decision clears the pending equip and returns to outfits.
        pick = decision;
        // Staying on the same page re-asks it, since go() alone would not rebuild it
        var nav = decision == null ? "outfits" : decision.type().nav;
        var same = nav.equals(current);
        go(nav);
        if (same) {
            pages.get(current).again();
        }
    }

    /** A notification exit: shows one cosmetic on its type page. */
    public void showOnPage(WardrobeCache.Item item) {
        if (item.type().gradient()) {
            // Gradients live in the Collections tree — drill to the one
            // holding it, so the gradient sits highlighted in its grid
            pick = null;
            var collections = WardrobeCache.collections(target);
            // When collections are not loaded, or no subcategory holds the key, the fallback is
            // the Collections page.
            for (var rule : collections == null ? List.<WardrobeCollectionsPacket.Main>of()
                    : collections.mains()) {
                for (var sub : rule.subs()) {
                    if (sub.cosmeticKeys().contains(item.key())) {
                        openSub(rule.id(), sub.id(), item.key());
                        return;
                    }
                }
            }
            go("collections");
            return;
        }
        // Tab, show, favourites and search are reset so the cosmetic cannot be filtered out. Sort
        // and direction are kept.
        var memory = memory(item.type().nav);
        memory.tab = "all";
        memory.show = "all";
        memory.favourites = false;
        memory.search = "";
        memory.selected = item.key();
        memory.reveal = true;
        pick = null;
        go(item.type().nav);
    }

    /** Catalogs changed: requests the profile if missing and re-asks the current page. */
    public void catalogsChanged() {
        // The profile request is sent only if the profile is missing. again() rebuilds the page
        // against the new catalogs.
        request();
        pages.get(current).again();
    }

    /** Routes an action result to the current page. */
    public void status(class_2561 message, boolean ok) {
        pages.get(current).status(message, ok);
    }

    /** Sets the breadcrumb under the page title. */
    public void crumb(class_2561 text) {
        if (ui() != null) {
            ui().find("crumb", Label.class).text(text);
        }
    }

    private void request() {
        if (WardrobeCache.profile() == null) {
            WardrobeNet.request("profile", null, WardrobeCache.SELF, "");
        }
    }

    @Override
    protected void onShown() {
        // This replaces the base behaviour and only makes sure the profile is requested.
        request();
    }

    @Override
    protected void bind(Ui ui) {
        ui.find("title", Label.class).text(viewMode()
               ? class_2561.method_43469("wardrobe.title.of", targetName)
               : class_2561.method_43471("wardrobe.title"));
        ui.find("info", IconButton.class).tooltip(this::info);
        ui.find("nav", Nav.class).current(pages.get(current).nav())
                .onBack(() -> {
                    // Back to the player's profile — the screen, or the command without the profile client
                    var client = class_310.method_1551();
                    // The screen closes first. For another player's wardrobe, closing also
                    // re-requests your own profile.
                    method_25419();
                    if (ProfileClient.isAvailable()) {
                        client.method_1507(ProfileScreen.back(
                                viewMode() ? target : ProfileCache.SELF, targetName));
                    } else if (client.field_1724 != null) {
                        client.field_1724.field_3944.method_45730(
                                viewMode() ? "profile " + targetName : "profile");
                    }
                })
                .onSelect(id -> {
                    // Selecting a tab resets its filter to everything
                    pick = null;
                    memory(id).tab = "all";
                    go(id);
                })
                .onReselect(id -> {
                    // Reselecting the open tab also re-asks it and sends every grid back to its
                    // first page.
                    pick = null;
                    memory(id).tab = "all";
                    go(id);
                    pages.get(current).again();
                    for (var grid : ui().findAll(CardGrid.class)) {
                        grid.page(0);
                    }
                });
        ui.find("style", ClickArea.class).onClick(e -> {
            var client = class_310.method_1551();
            method_25419();
            if (ProfileClient.isAvailable()) {
                client.method_1507(ProfileScreen.open("style",
                        viewMode() ? target : ProfileCache.SELF,
                        viewMode() ? targetName : "", ""));
            } else if (client.field_1724 != null) {
                client.field_1724.field_3944.method_45730(
                        viewMode() ? "profile " + targetName : "styles");
            }
        });
        showProfile(ui);
    }

    @Override
    protected void onDataChanged() {
        request();
        showProfile(ui());
    }

    private void showProfile(Ui ui) {
        var profile = WardrobeCache.profile();
        // The badge shows 0 until the profile arrives.
        ui.find("nav", Nav.class).count("new", profile == null ? 0 : profile.newKeys().size());
        if (profile == null) {
            return;
        }
        // The bar is capped when the trophies reach the next requirement, or when the requirement
        // is at or below the level start. That also keeps the divisor positive. For example, start
        // 100, next 200 and trophies 150 fill half the bar (0.5).
        var capped = profile.nextRequirement() <= profile.styleTrophies()
                || profile.nextRequirement() <= profile.levelStart();
        ui.find("style-bar", Bar.class).frac(capped ? 1f
                : (float) (profile.styleTrophies() - profile.levelStart())
                / (profile.nextRequirement() - profile.levelStart()));
        var trophies = ui.lookup("style-trophies", Amount.class);
        // Layouts without a trophy amount show only the short level text and skip the glyph fetch.
        if (trophies == null) {
            ui.find("style-level", Label.class).text(class_2561.method_43469(
                    "wardrobe.style.levelShort", profile.styleLevelDisplay()));
            return;
        }
        // Pill glyphs come from the levels packet (tag → glyph); fetch it when missing
        var levels = ProfileCache.get(ProfileCache.SELF, "levels", ProfileLevelsPacket.class);
        if (levels != null) {
            // Glyphs are registered again on every refresh while the levels packet is cached.
            levels.tags().forEach((tag, glyph) -> MenuGlyphs.set("pill:" + tag, glyph));
        } else if (ProfileClient.isAvailable()) {
            ProfileNet.request(ProfileCache.SELF, "levels", "", false);
        }
        ui.find("style-icon", Icon.class).src(ProfileStyle.bow(profile.styleTier()));
        ui.find("style-level", Label.class).text(class_2561.method_43469(
                "wardrobe.style.level", String.valueOf(profile.styleLevel())));
        trophies.value(profile.styleTrophies());
        // When capped, the next-level label is left empty.
        ui.find("style-next", Label.class).text(capped ? class_2561.method_43473()
                : ProfileStyle.level("diamond", profile.styleLevel() + 1));
    }

    /** The (i) tooltip: the current tab's leveling explanation, else the collections one, else the built-in lines. */
    private List<class_2561> info() {
        var levels = ProfileCache.get(ProfileCache.SELF, "levels", ProfileLevelsPacket.class);
        if (levels == null && ProfileClient.isAvailable()) {
            ProfileNet.request(ProfileCache.SELF, "levels", "", false);
        }
        // A missing or empty entry falls back to the collections text, then to the built-in lines.
        // The levels fetch started above only helps a later hover.
        var page = levels == null ? null
                : levels.info().get("wardrobe:" + pages.get(current).nav());
        if (page == null || page.isEmpty()) {
            page = levels == null ? null : levels.info().get("wardrobe:collections");
        }
        return page == null || page.isEmpty() ? infoLines(true) : page;
    }

    /** The info button sends the wardrobe's INFO action to the server. */
    @Override
    protected void onInfo() {
        // This sends the INFO action with no type, target or item.
        WardrobeNet.action(null, "INFO", null, "", "", 0, false);
    }

    /** The gear pops the menu toggles over the grid, bound to the real options. */
    @Override
    protected void onSettings() {
        var modules = UserOptions.getClientMenus();
        var rows = new ArrayList<OptionsPopover.Row>(List.of(
                new OptionsPopover.Row(class_2561.method_43471("wardrobe.options.spin"),
                        class_2561.method_43471("text.autoconfig.apexintegration"
                                + ".option.wardrobeSpinIcons.@Tooltip"),
                        modules::wardrobeSpinIcons, on -> {
                    modules.setWardrobeSpinIcons(on);
                    UserOptions.save(true);
                    // Re-asking rebuilds the page so the spin setting takes effect.
                    pages.get(current).again();
                }),
                new OptionsPopover.Row(class_2561.method_43471("menukit.options.classic"),
                        class_2561.method_43471("text.autoconfig.apexintegration"
                                + ".option.wardrobeUseClassicMenus.@Tooltip"),
                        modules::wardrobeUseClassicMenus, on -> {
                    modules.setWardrobeUseClassicMenus(on);
                    UserOptions.save(true);
                    if (on) classicHint();
                })));
        // On test realms: view your own wardrobe as others see it
        if (RealmPacket.onTestRealm()
                && target.equals(WardrobeCache.SELF)) {
            rows.add(new OptionsPopover.Row(class_2561.method_43471("profile.toggle_self"),
                    class_2561.method_43471("profile.toggle_self.tip"),
                    () -> asOthers, on -> {
                ProfileScreen.selfAsOthers(on);
                // asOthers is fixed at construction, so the toggle opens a fresh screen. A null
                // page reopens lastPage.
                class_310.method_1551().method_1507(
                        new WardrobeScreen(null, WardrobeCache.SELF, ""));
            }));
        }
        OptionsPopover.open(this, class_2561.method_43471("wardrobe.options.title"), rows);
    }

    @Override
    public void method_25419() {
        // The base close runs before the profile request.
        super.method_25419();
        if (!target.equals(WardrobeCache.SELF)) {
            // Leaving someone else's wardrobe re-fetches your own profile
            WardrobeNet.request("profile", null, WardrobeCache.SELF, "");
        }
    }
}
