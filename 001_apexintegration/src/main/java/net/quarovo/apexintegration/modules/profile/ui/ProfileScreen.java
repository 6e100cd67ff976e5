package net.quarovo.apexintegration.modules.profile.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.profile.ui.pages.BackpacksPage;
import net.quarovo.apexintegration.modules.profile.ui.pages.BadgesPage;
import net.quarovo.apexintegration.modules.profile.ui.pages.OverviewPage;
import net.quarovo.apexintegration.modules.profile.ui.pages.PerksPage;
import net.quarovo.apexintegration.modules.profile.ui.pages.PhasesPage;
import net.quarovo.apexintegration.modules.profile.ui.pages.RanksPage;
import net.quarovo.apexintegration.modules.profile.ui.pages.SettingsPage;
import net.quarovo.apexintegration.modules.profile.ui.pages.TrinketsPage;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;
import net.quarovo.apexintegration.packets.network.RealmPacket;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.profile.ProfileOverviewPacket;
import net.quarovo.apexintegration.packets.profile.ProfileResultPacket;

/**
 * The profile menu: a shell that hosts the profile pages, wires the sidebar navigation, draws the
 * crown / style / fishing level blocks and keeps the remembered {@link Memory}. A profile can be
 * your own or another player's; another player's profile only shows its public pages, plus Perks
 * when that player's overview allows it.
 */
@Environment(EnvType.CLIENT)
public final class ProfileScreen extends MenuScreen {
    public static final String OVERVIEW = "overview";
    public static final String BADGES = "badges";
    public static final String PHASES = "phases";
    public static final String CROWN = "crown";
    public static final String STYLE = "style";
    private static final String FISHING_BLOCK = "fishing";
    public static final String TRINKETS = "trinkets";
    public static final String PERKS = "perks";
    public static final String BACKPACKS = "backpacks";
    public static final String SETTINGS = "settings";

    /// Pages another player's profile may always be viewed under.
    private static final Set<String> VIEW_PAGES = Set.of(OVERVIEW, BADGES, PHASES, CROWN, STYLE);
    /// How old the cached levels may get before a fresh open asks for them again.
    private static final long LEVELS_FRESH_MS = 60_000L;

    /// Remembered screen state: shared across opens for your own profile, fresh for anyone else's.
    /// Kept in memory only and dropped by [#forget].
    public static final class Memory {
        public String page = OVERVIEW;
        public String category = "";
        public String badge = "";
        public String show = "all";
        public String phasesBadge = "";
        public int phase;
        public String tile = "";
        public String warp = "";
        public String ranking = "";
        public String trinket = "";
        public String perk = "";
        public String backpack = "";
        public String toggle = "";
        /** The settings page's open tab; "general" is always present. */
        public String settingsTab = "general";
        public final Map<String, Integer> tier = new HashMap<>();
    }

    private static Memory own = new Memory();
    /// The last foreign profile viewed and its page, so going back returns there.
    private static UUID viewed;
    private static String viewedPage = OVERVIEW;
    /// Test-realm toggle: view your own profile the way other players see it.
    private static boolean asOthers;

    private final UUID target;
    private final String targetName;
    private final Memory memory;
    private final Map<String, ProfilePage> pages = new LinkedHashMap<>();
    private String page;
    /// A status the shown page did not claim, held until [#showPendingStatus] hands it on.
    /// Single slot: a newer status replaces it.
    private class_2561 pendingStatus;
    private boolean pendingOk;

    private ProfileScreen(final UUID target, final String targetName) {
        super(class_2561.method_43471("profile.title"), "profile/main");
        this.target = target;
        this.targetName = targetName;
        // Your own profile, including your own id reached through the self-view toggle, shares the
        // static Memory across opens. Any other target gets a blank Memory, so its selections
        // never leak into the next profile opened.
        this.memory = mine() ? own : new Memory();
        // Runs on every construction, before any page is built.
        ProfileCache.clear();
        // Insertion order is the page order. OVERVIEW must stay registered, because go() falls
        // back to it.
        pages.put(OVERVIEW, new OverviewPage(this));
        pages.put(BADGES, new BadgesPage(this));
        pages.put(PHASES, new PhasesPage(this));
        pages.put(CROWN, new RanksPage(this, CROWN));
        pages.put(STYLE, new RanksPage(this, STYLE));
        pages.put(TRINKETS, new TrinketsPage(this));
        pages.put(PERKS, new PerksPage(this));
        pages.put(BACKPACKS, new BackpacksPage(this));
        pages.put(SETTINGS, new SettingsPage(this));
        watch(ProfileCache::version);
        net(ProfileNet.net());
        // Action replies from the profile network surface through this screen.
        ProfileNet.net().onMessage(this::status);
    }

    /** Opens the profile menu at {@code page} for {@code target}. For the badges page a non-empty
     * {@code arg} preselects the category; for the phases page a {@code category:badge} argument
     * preselects that badge at its first phase, and without one the badges page opens instead.
     * Unknown or unviewable pages land on the overview. */
    public static ProfileScreen open(final String page, final UUID target, final String targetName,
            final String arg) {
        final class_310 mc = class_310.method_1551();
        // Self-view as others: the reserved SELF id is swapped for the player's own id and name.
        final UUID reserved = ProfileCache.SELF;
        // The reserved SELF id is swapped only when the toggle is on, the test realm is active and
        // a player exists. Otherwise the target passes through unchanged.
        final UUID resolved = target.equals(reserved) && ProfileScreen.selfAsOthers()
                && mc.field_1724 != null ? mc.field_1724.method_5667() : target;
        // resolved differs from target only after the swap above, and that swap already required a
        // non-null player, so this dereference cannot reach a null player.
        final String name = !resolved.equals(target)
                ? mc.field_1724.method_7334().getName() : targetName;
        final ProfileScreen screen = new ProfileScreen(resolved, name);
        final Memory memory = screen.memory;
        if (page.equals(BADGES) && !arg.isEmpty()) {
            memory.category = arg;
            memory.badge = "";
        }
        // The split is at the first colon, so "a:b:c" gives category "a" and badge "b:c".
        // phasesBadge keeps the whole argument, and the phase always restarts at 0.
        if (page.equals(PHASES) && arg.contains(":")) {
            memory.category = arg.substring(0, arg.indexOf(':'));
            memory.badge = arg.substring(arg.indexOf(':') + 1);
            memory.phasesBadge = arg;
            memory.phase = 0;
        }
        // Phases with no badge falls back to Badges. For your own profile a phasesBadge remembered
        // from an earlier open still counts, so Phases can open without an argument.
        screen.go(page.equals(PHASES) && memory.phasesBadge.isEmpty() ? BADGES : page);
        return screen;
    }

    /// Maps a page token from the server (e.g. {@code CROWN}) to the client page id and opens it.
    public static ProfileScreen fromServer(final String serverPage, final UUID target,
            final String targetName, final String arg) {
        final String mapped = switch (serverPage) {
            case "BADGES" -> BADGES;
            // A "category:badge" argument opens that badge's phases, anything else the badge grid.
            case "BADGE" -> arg.contains(":") ? PHASES : BADGES;
            case "CROWN" -> CROWN;
            case "STYLE" -> STYLE;
            case "TRINKETS" -> TRINKETS;
            case "PERKS" -> PERKS;
            case "BACKPACKS" -> BACKPACKS;
            case "SETTINGS" -> SETTINGS;
            default -> OVERVIEW;
        };
        return open(mapped, target, targetName, arg);
    }

    /**
     * Reopens your own profile on the page you last left it on.
     */
    public static ProfileScreen reopen() {
        return open(own.page, ProfileCache.SELF, "", "");
    }

    /**
     * Goes back to {@code fromTarget}'s profile: your own reopens where you were; a foreign one
     * reopens on its last viewed page if it was the last profile viewed, otherwise on the overview.
     */
    public static ProfileScreen back(final UUID fromTarget, final String fromName) {
        return fromTarget.equals(ProfileCache.SELF) ? reopen()
                : open(fromTarget.equals(viewed) ? viewedPage : OVERVIEW, fromTarget, fromName, "");
    }

    /**
     * Drops all remembered state and the self-view toggle.
     */
    public static void forget() {
        own = new Memory();
        viewed = null;
        viewedPage = OVERVIEW;
        asOthers = false;
    }

    /** True only while the toggle is on and the connection is on the test realm. */
    public static boolean selfAsOthers() {
        return asOthers && RealmPacket.onTestRealm();
    }

    public static void selfAsOthers(final boolean on) {
        asOthers = on;
    }

    // ──────────────────────────────────────────────────────────────────── façade for the pages

    public UUID target() {
        return target;
    }

    public boolean self() {
        return target.equals(ProfileCache.SELF);
    }

    private boolean mine() {
        final class_310 mc = class_310.method_1551();
        // && binds tighter than ||, so this is self() or (a player exists and the target is that
        // player's id).
        return self() || mc.field_1724 != null && target.equals(mc.field_1724.method_5667());
    }

    public String targetName() {
        return targetName;
    }

    public Memory memory() {
        return memory;
    }

    /** The page currently opened. */
    public String page() {
        return page;
    }

    /// May this page be viewed on another player's profile? The public pages always; Perks only
    /// once that player's overview is loaded and allows it.
    private boolean viewable(final String next) {
        if (VIEW_PAGES.contains(next)) {
            return true;
        }
        final ProfileOverviewPacket view = ProfileCache.get(target, "overview",
                ProfileOverviewPacket.class);
        return switch (next) {
            // Perks stays hidden until the overview is cached. A profile without a loaded overview
            // shows only VIEW_PAGES.
            case PERKS -> view != null && view.social().perks();
            default -> false;
        };
    }

    public void go(String next) {
        // Your own profile skips the viewability check. An unknown id falls back to the overview
        // on any profile.
        if (!pages.containsKey(next) || !self() && !viewable(next)) {
            next = OVERVIEW;
        }
        page = next;
        memory.page = next;
        // Only a foreign view is recorded for back(). Your own id viewed through the self-view
        // toggle counts as foreign here, since self() is false.
        if (!self()) {
            viewed = target;
            viewedPage = next;
        }
        // The page must be set before frame(), which reads page for the crumb, the nav row and the
        // block selection.
        showPage(pages.get(next));
        frame();
    }

    /// The sidebar row a page selects: Phases selects Badges, Settings selects Toggles, and the
    /// rank pages select no row.
    private static String navRow(final String next) {
        // A null result means no sidebar row is highlighted.
        return switch (next) {
            case PHASES -> BADGES;
            case SETTINGS -> "toggles";
            case CROWN, STYLE -> null;
            default -> next;
        };
    }

    // ────────────────────────────────────────────────────────────────────────── page activity

    /** Hands a status to the shown page; if the page doesn't claim it, it is parked (see
     *  [#pendingStatus]). */
    public void status(final class_2561 text, final boolean ok) {
        final ProfilePage shown = pages.get(page);
        // The page gets the first chance at the status. Returning true consumes it.
        if (shown != null && shown.status(text, ok)) {
            return;
        }
        // A newer unclaimed status overwrites an older one still waiting.
        pendingStatus = text;
        pendingOk = ok;
    }

    /** Delivers a parked status to the page that now claims it; re-parks it on a total miss. */
    void showPendingStatus() {
        // The slot is cleared before status() runs, so a claimed status does not stay parked. An
        // unclaimed one is parked again by status() itself.
        if (pendingStatus != null) { final class_2561 text = pendingStatus; pendingStatus = null;
            status(text, pendingOk); }
    }

    /** Shows an action result's message as a status; non-action results and empty messages are
     *  ignored. */
    public void onResult(final ProfileResultPacket result, final boolean action) {
        // An empty message would otherwise show a blank status.
        if (action && !result.message().getString().isEmpty()) {
            status(result.message(), result.ok());
        }
    }

    /** The help line of the current page; Phases shares the Badges help. */
    public class_2561 help() {
        final String key = switch (page) {
            case PHASES -> BADGES;
            default -> page;
        };
        return class_2561.method_43471("profile.help." + key);
    }

    /// Wiki article id of the current page, or null where there is none.
    private String wiki() {
        return switch (page) {
            case BADGES, PHASES -> "badges";
            case CROWN -> "crown";
            case STYLE -> "style";
            case TRINKETS -> "trinkets";
            case BACKPACKS -> "backpacks";
            default -> null;
        };
    }

    /**
     * The info tooltip: the lines the server sent for this page with the levels, or else the
     * static [#help] line.
     */
    private List<class_2561> info() {
        final ProfileLevelsPacket levels = ProfileCache.get(target, "levels", ProfileLevelsPacket.class);
        final List<class_2561> sent = levels == null ? null : levels.info().get(
                page.equals(PHASES) ? BADGES : page);
        // A missing or empty list both fall back to the static help line.
        return sent == null || sent.isEmpty() ? infoLines(wiki() != null, help()) : sent;
    }

    @Override
    protected void onInfo() {
        // Pages without a wiki article show their help line as a status instead.
        final String wiki = wiki();
        if (wiki == null) {
            status(help(), true);
        } else {
            // The wiki request always goes out under SELF, whichever profile is shown.
            ProfileNet.action(null, "WIKI", ProfileCache.SELF, wiki, "");
        }
    }

    /**
     * The options popover: the classic-menus toggle and, on the test realm for your own profile,
     * the self-view toggle.
     */
    @Override
    protected void onSettings() {
        final ClientMenuOptions clientMenus = UserOptions.getClientMenus();
        final List<OptionsPopover.Row> rows = new ArrayList<>(List.of(
                new OptionsPopover.Row(
                        class_2561.method_43471("menukit.options.classic"),
                        class_2561.method_43471("text.autoconfig.apexintegration.option."
                                + "profileUseClassicMenus.@Tooltip"),
                        clientMenus::profileUseClassicMenus,
                        on -> {
                            clientMenus.setProfileUseClassicMenus(on);
                            UserOptions.save(true);
                            if (on) {
                                classicHint();
                            }
                        })));
        // The self-view row appears only on the test realm and only for your own profile. Its
        // checked state reads "currently not shown as SELF".
        if (RealmPacket.onTestRealm() && mine()) {
            rows.add(new OptionsPopover.Row(
                    class_2561.method_43471("profile.toggle_self"),
                    class_2561.method_43471("profile.toggle_self.tip"),
                    () -> !self(),
                    on -> {
                        ProfileScreen.selfAsOthers(on);
                        // Reopen under the new identity on the nearest page a viewed profile can show.
                        final String to = page.equals(PHASES) ? BADGES
                                : VIEW_PAGES.contains(page) ? page : OVERVIEW;
                        class_310.method_1551().method_1507(
                                ProfileScreen.open(to, ProfileCache.SELF, "", ""));
                    }));
        }
        OptionsPopover.open(this,
                class_2561.method_43471("profile.options.title"), rows);
    }

    @Override
    protected void onShown() {
        // Opening the screen requests levels that are missing or older than LEVELS_FRESH_MS.
        askLevels(true);
    }

    /**
     * The cache changed: ask for the levels if they are missing, then redraw the frame.
     */
    @Override
    protected void onDataChanged() {
        // A cache change only requests levels that are missing. Present levels are never
        // re-requested here, however old they are.
        askLevels(false);
        frame();
    }

    private void askLevels(final boolean refresh) {
        final long age = ProfileCache.age(target, "levels");
        // Long.MAX_VALUE is treated as "never cached". Example: on open, an age of 75,000 ms
        // triggers a refresh request, while 30,000 ms does not.
        if (age == Long.MAX_VALUE || refresh && age > LEVELS_FRESH_MS) {
            ProfileNet.request(target, "levels", "", refresh);
        }
    }

    // ──────────────────────────────────────────────────────────────────────────── shell binding

    @Override
    protected void bind(final Ui ui) {
        ui.find("info", IconButton.class).tooltip(this::info);
        final Nav nav = ui.find("nav", Nav.class);
        nav.onSelect(id -> {
            switch (id) {
                case "collections" -> {
                    // The row opens another screen, so keep the current page's row selected.
                    nav.current(navRow(page));
                    if (mine()) {
                        openCollections();
                    } else {
                        WardrobeClient.reopen(target);
                        openCollections();
                    }
                }
                case "toggles" -> go(SETTINGS);
                default -> go(id);
            }
        });
        /// The crown and style blocks open their rank pages; the fishing block is only a readout.
        ui.find("crown", ClickArea.class).onClick(c -> go(CROWN));
        ui.find("style", ClickArea.class).onClick(c -> go(STYLE));
        // The cast selects the text-taking tooltip overload and passes no tooltip.
        ui.find(FISHING_BLOCK, ClickArea.class).tooltip((class_2561) null);
        frame();
    }

    // ───────────────────────────────────────────────────────────────────────────────── stacking

    /** Opens the wardrobe: another player's through a command; your own in the client wardrobe
     *  when it is available, otherwise this screen closes and the command opens it. */
    public void openWardrobe() {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        if (!mine()) {
            mc.field_1724.field_3944.method_45730("cosmetics outfits " + targetName);
        } else if (WardrobeClient.isAvailable()) {
            WardrobeClient.open(null);
        } else {
            method_25419();
            mc.field_1724.field_3944.method_45730("cosmetics outfits");
        }
    }

    /** [openWardrobe]'s sibling for the Collections browser, with the same rules. */
    public void openCollections() {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        if (!mine()) {
            mc.field_1724.field_3944.method_45730("cosmetics collections check " + targetName);
        } else if (WardrobeClient.isAvailable()) {
            WardrobeClient.open("collections");
        } else {
            method_25419();
            mc.field_1724.field_3944.method_45730("cosmetics collections");
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────────── frame

    public void frame() {
        final Ui ui = ui();
        // frame() can run before bind() has built the UI. In that case it does nothing.
        if (ui == null) {
            return;
        }
        ui.find("title", Label.class).text(self() ? class_2561.method_43471("profile.title")
                : class_2561.method_43469("profile.title.of", targetName));
        ui.find("crumb", Label.class).text(pages.get(page).crumb());
        final Nav nav = ui.find("nav", Nav.class);
        nav.current(navRow(page));
        if (!self()) {
            /// On another player's profile the rows they haven't opened are disabled with a reason.
            final class_2561 own = class_2561.method_43471("profile.view.own_only");
            // Each row is enabled or disabled again on every frame, so Perks unlocks as soon as
            // the overview arrives.
            for (final String row : List.of(TRINKETS, PERKS, BACKPACKS, "toggles")) {
                nav.rowEnabled(row, viewable(row), own);
            }
        }
        final ProfileLevelsPacket levels = ProfileCache.get(target, "levels", ProfileLevelsPacket.class);
        // Cache the trophy and tag glyphs the levels payload carries.
        if (levels != null) {
            // Empty glyphs are skipped so an earlier cached glyph is kept.
            if (!levels.crown().glyph().isEmpty()) {
                MenuGlyphs.set("skill-trophy", levels.crown().glyph());
            }
            if (!levels.style().glyph().isEmpty()) {
                MenuGlyphs.set("style-trophy", levels.style().glyph());
            }
            if (!levels.fishing().glyph().isEmpty()) {
                MenuGlyphs.set("angler-trophy", levels.fishing().glyph());
            }
            levels.tags().forEach((tagId, glyph) -> MenuGlyphs.set("pill:" + tagId, glyph));
        }
        block(ui, CROWN, levels == null ? null : levels.crown());
        block(ui, STYLE, levels == null ? null : levels.style());
        block(ui, FISHING_BLOCK, levels == null ? null : levels.fishing());
    }

    private void block(final Ui ui, final String block, final ProfileLevelsPacket.Level level) {
        final ClickArea area = ui.find(block, ClickArea.class);
        area.selected(page.equals(block));
        final Icon icon = ui.find(block + "-icon", Icon.class);
        final Label name = ui.find(block + "-level", Label.class);
        final Amount trophies = ui.find(block + "-trophies", Amount.class);
        final Label next = ui.find(block + "-next", Label.class);
        final Bar bar = ui.find(block + "-bar", Bar.class);
        // The glyph family used for the next-level label: crown for Crown, diamond for Style,
        // anchor for fishing.
        final String kind = block.equals(CROWN) ? "crown" : block.equals(STYLE) ? "diamond" : "anchor";
        final boolean shown = level != null;
        icon.visible(shown);
        trophies.visible(shown);
        next.visible(shown);
        // The bar is reset first, so a block without data never keeps an old fill.
        bar.frac(0);
        if (!shown) {
            name.text(class_2561.method_43469("profile.block." + block, "-"));
            return;
        }
        icon.src(block.equals(CROWN) ? ProfileStyle.crown(level.tier())
                : block.equals(STYLE) ? ProfileStyle.bow(level.tier()) : ProfileStyle.anchor(level.tier()));
        name.text(class_2561.method_43469("profile.block." + block, String.valueOf(level.level())));
        trophies.value(level.trophies());
        // A negative next requirement marks the top level. The bar is then full and the next label
        // is empty.
        final boolean top = level.nextRequirement() < 0;
        final int span = level.nextRequirement() - level.levelStart();
        // A non-positive span also counts as full. Example: start 100, next 300, trophies 250
        // gives 150/200 = 0.75. The clamp keeps trophies below the start at 0 and above the next
        // requirement at 1.
        bar.frac(top || span <= 0 ? 1f
                : Math.max(0, Math.min(1, (float) (level.trophies() - level.levelStart()) / span)));
        next.text(top ? class_2561.method_43473() : ProfileStyle.level(kind, level.level() + 1));
    }
}
