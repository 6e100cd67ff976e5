package net.quarovo.apexintegration.modules.pwiki.ui;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.menukit.widgets.Table;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.pwiki.PwikiCache;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.PwikiNet;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.BrowsePage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.DropsPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.EvolutionPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.MovesPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.OverviewPage;
import net.quarovo.apexintegration.modules.pwiki.ui.pages.SpawnsPage;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

import org.jetbrains.annotations.Nullable;

/** The pwiki screen: a section nav, the current page and the previous/next side cards. */
@Environment(EnvType.CLIENT)
public final class PwikiScreen extends MenuScreen {

    /**
     * The species sections in nav order. "browse" is left out, so it is never remembered in
     * lastSection and never accepted by species().
     */
    public static final List<String> SECTIONS = List.of("overview", "spawns", "evolution", "moves", "drops");
    private static final long ASK_DELAY_MS = 150L;

    /** Last species section viewed this session, where reopen() resumes. */
    private static String lastSection = "overview";

    /** Last species opened this session, so the screen can reopen where the last visit left off. */
    private static String lastSpecies;

    /** The browse grid's remembered state — filters and paging survive reopening until forget(). */
    private static BrowseMemory browse = new BrowseMemory();
    public static final class BrowseMemory {
        public String type = "all";
        public boolean legendary, altForms, rideable, exotic;
        public String paneSpecies = "";
        public String form = "", skin = "", search = "", selected;
        public boolean shiny;
        public int anchor;
    }

    /** The moves page's remembered state — search text, pool, type filter, and column sort. */
    private static MovesMemory moves = new MovesMemory();
    public static final class MovesMemory {
        public String pool = "level", type = "all", filter = "";
        public String sort;
        public Table.Direction direction = Table.Direction.ASC;
    }

    /** Forget everything remembered. */
    public static void forget() {
        lastSpecies = null;
        lastSection = "overview";
        // New objects replace the old ones, so a reference taken earlier from browseMemory() or
        // movesMemory() keeps the old state.
        browse = new BrowseMemory();
        moves = new MovesMemory();
    }

    public static BrowseMemory browseMemory() { return browse; }

    public static MovesMemory movesMemory() { return moves; }

    /** The last species this session opened. */
    public static @Nullable Species lastViewed() {
        return lastSpecies == null ? null : PwikiDex.byId(lastSpecies);
    }

    private final Map<String, PwikiPage> pages = new LinkedHashMap<>();
    private final PwikiPane pane = new PwikiPane(this);

    private @Nullable Species species;
    private String section;
    private String formName;
    /**
     * "" means the plain sprite.
     */
    private @Nullable String skinKey = "";
    private boolean shiny;
    /** When the deferred summary ask fires; 0 once it has. */
    private long askAt;
    private @Nullable class_2561 pendingStatus;
    private boolean pendingOk;

    private PwikiScreen(@Nullable Species species, String formName, String section) {
        super(class_2561.method_43471("pwiki.title"), "pwiki/main");
        this.species = species;
        this.formName = species == null ? "" : PwikiDex.form(species, formName).getName();
        // Set here as well as in show(), so reopen() resumes on a species opened straight from
        // outside the grid.
        if (species != null) lastSpecies = speciesId();

        pages.put("overview", new OverviewPage(this));
        pages.put("spawns", new SpawnsPage(this));
        pages.put("evolution", new EvolutionPage(this));
        pages.put("moves", new MovesPage(this));
        pages.put("drops", new DropsPage(this));
        pages.put("browse", new BrowsePage(this));

        watch(PwikiCache::version);
        net(PwikiNet.net());
        PwikiNet.net().onMessage(this::status);
        net(ProfileNet.net());
        // Runs last, once every page is registered. frame() returns early if the UI isn't built
        // yet.
        go(section);
    }

    /** Open a species page on the given section (falling back to overview for unknown ones). */
    public static PwikiScreen species(Species species, String formName, String section) {
        return new PwikiScreen(species, formName, SECTIONS.contains(section) ? section : "overview");
    }

    /** Open the browse grid on the chosen pool, optionally seeding its search box. */
    public static PwikiScreen browse(boolean alternate, String search) {
        // An empty search keeps the remembered one. A new search text restarts paging at the top.
        if (!search.isEmpty() && !browse.search.equals(search)) {
            browse.search = search;
            browse.anchor = 0;
        }
        return browse(alternate);
    }

    /** Open the browse grid on the chosen pool. */
    public static PwikiScreen browse(boolean alternate) {
        if (browse.altForms != alternate) {
            browse.altForms = alternate; // a different pool starts from the top
            browse.anchor = 0;
        }
        // The last species rides along so the grid's side-a card can offer it.
        Species last = lastSpecies == null ? null : PwikiDex.byId(lastSpecies);
        return new PwikiScreen(last, "", "browse");
    }

    /** Open where the last visit left off — a species page or the browse grid. */
    public static PwikiScreen reopen() {
        Species last = lastSpecies == null ? null : PwikiDex.byId(lastSpecies);
        // With no species viewed yet, reopening lands on the grid.
        return new PwikiScreen(last, "", last == null ? "browse" : lastSection);
    }

    /** The right-hand pane shared by the pages. */
    public PwikiPane pane() { return pane; }

    public @Nullable Species species() { return species; }

    /**
     * This throws when no species is set, so callers guard on species() first.
     */
    public String speciesId() { return species.getResourceIdentifier().toString(); }

    public String section() { return section; }

    public FormData form() { return PwikiDex.form(species, formName); }

    /** The chosen skin, or null for the plain sprite (and for the browse grid). */
    public @Nullable PwikiDex.Skin skin() {
        // The key is checked against the current form's skins, so a key that form lacks reads as
        // the plain sprite.
        if (skinKey.isEmpty() || species == null) return null;
        for (PwikiDex.Skin skin : PwikiDex.skins(species, form())) {
            if (skin.key().equals(skinKey)) return skin;
        }
        return null;
    }

    public boolean shinyChosen() { return shiny; }

    /** Shiny only shows if the chosen skin, if any, has shiny art. */
    public boolean shiny() {
        PwikiDex.Skin skin = skin();
        // shinyChosen() keeps the user's pick. This reports false while the chosen skin lacks
        // shiny art, and true again once the skin allows it.
        return shiny && (skin == null || skin.shinyArt());
    }

    public @Nullable PwikiSpeciesPacket data() {
        return species == null ? null : PwikiCache.get(speciesId());
    }

    /** The sent entry for the active form (falling back to the first sent form). */
    public @Nullable PwikiSpeciesPacket.Form formData() {
        return formData(form());
    }

    public @Nullable PwikiSpeciesPacket.Form formData(FormData form) {
        PwikiSpeciesPacket data = data();
        if (data == null) {
            return null;
        }
        for (PwikiSpeciesPacket.Form each : data.forms()) {
            if (each.name().equalsIgnoreCase(form.getName())) {
                return each;
            }
        }
        // Names match case-insensitively. An unknown form falls back to the first sent form, and
        // no sent forms gives null.
        return data.forms().isEmpty() ? null : data.forms().getFirst();
    }

    public LoadState load() {
        if (species == null) {
            return LoadState.IDLE;
        }
        // Hold LOADING through the ask delay too.
        return askAt > 0 && PwikiCache.get(speciesId()) == null
                ? LoadState.LOADING : PwikiNet.state(speciesId());
    }

    /**
     * Ask the server for this species' data, unless on the browse grid or while the
     * deferred ask is still pending.
     *
     * @param force passed through to the request
     */
    public void ask(boolean force) {
        if (species == null || askAt > 0 || section.equals("browse")) {
            return;
        }
        PwikiNet.request(speciesId(), force);
    }

    /** Fire the deferred summary ask once its delay has passed. */
    public void askIfDue() {
        if (askAt == 0 || class_156.method_658() < askAt) {
            return;
        }
        // This has to be cleared before calling ask(), which returns early while askAt is above
        // zero.
        askAt = 0;
        ask(true);
    }

    /** Switch sections — a fresh target, or the current page reloading itself. */
    public void go(String next) {
        // An unknown id lands on the overview page. "browse" is a page but not in SECTIONS, so it
        // never becomes lastSection.
        PwikiPage page = pages.getOrDefault(next, pages.get("overview"));
        // This must be read before section is overwritten. Picking the section already shown calls
        // again() instead of only showing the page.
        boolean same = page.id.equals(section);
        section = page.id;
        if (SECTIONS.contains(section)) {
            lastSection = section;
        }
        showPage(page);
        if (same) {
            page.again();
        }
        frame();
    }

    /**
     * Show a different species. The pages are told of the change and reset their models,
     * and the data ask is deferred by a short delay.
     */
    public void show(Species next, String nextSection) {
        // This is a reference comparison. Showing the same species keeps its form, skin and shiny
        // pick and only moves the section. lastSpecies is updated either way.
        if (next != species) {
            species = next;
            formName = PwikiDex.opening(next).getName();
            skinKey = "";
            shiny = false;
            // Each switch pushes the ask 150 ms out, e.g. at a clock of 10_000 the ask waits until
            // 10_150. Stepping again inside that window pushes it further, so only the species
            // still shown once the delay passes is asked for.
            askAt = class_156.method_658() + ASK_DELAY_MS;
            for (PwikiPage page : pages.values()) {
                page.speciesChanged();
                page.resetModel();
            }
        }
        lastSpecies = speciesId();
        go(nextSection);
    }

    /** Flip to a different form of the same species. */
    public void form(String name) {
        FormData form = PwikiDex.form(species, name);
        formName = form.getName();
        // The skin pick survives a form flip only if the new form has the same key. The shiny pick
        // always survives.
        if (!skinKey.isEmpty() && PwikiDex.skins(species, form)
                .stream().noneMatch(skin -> skin.key().equals(skinKey))) {
            skinKey = ""; // the pick doesn't exist on the new form — plain sprite
        }
        // Pages hear formChanged() before resetModel(), the same order show() uses.
        for (PwikiPage page : pages.values()) {
            page.formChanged();
            page.resetModel();
        }
        redraw();
    }

    /** Flip to a skin by key, or "" for the plain sprite. */
    public void skin(String key) {
        skinKey = key;
        redraw();
    }

    /** Flip the shiny toggle. */
    public void shiny(boolean on) {
        shiny = on;
        redraw();
    }

    /** Redraw the current page and the chrome. */
    public void redraw() {
        pages.get(section).redraw();
        frame();
    }

    /** Hand a status line to the current page; hold it if that page doesn't take it. */
    public void status(class_2561 text, boolean ok) {
        // A page returns false when it doesn't take the line. Only the latest refused line is
        // kept, and an earlier held one is overwritten.
        if (pages.get(section).status(text, ok)) {
            return;
        }
        pendingStatus = text;
        pendingOk = ok;
    }

    public void showPendingStatus() {
        if (pendingStatus == null) {
            return;
        }
        class_2561 text = pendingStatus;
        // Cleared before re-sending, so that if the page still refuses the line, status() can hold
        // it again.
        pendingStatus = null;
        status(text, pendingOk);
    }

    /** Open the exotic browser — focused on the viewed species' skin, or on all skins. */
    public void openExotics(boolean neighbours) {
        if (!ExoticPreviewClient.isAvailable()) {
            return; // the nav item is disabled anyway; belt and braces
        }
        // A null species counts as the browse grid even if section says otherwise.
        boolean browseGrid = section.equals("browse") || species == null;
        PwikiDex.Skin target = browseGrid ? null : skin();
        // With no chosen skin and neighbours off, this focuses the form's first skin. With
        // neighbours on and no chosen skin, nothing opens at all.
        if (target == null && !neighbours && !browseGrid) {
            List<PwikiDex.Skin> list = PwikiDex.skins(species, form());
            target = list.isEmpty() ? null : list.getFirst();
        }
        class_310 mc = class_310.method_1551();
        if (target == null) {
            if (!neighbours) {
                mc.method_1507(ExoticScreen.allSkins(this)); // no skin to focus — show them all
            }
            return;
        }
        mc.method_1507(ExoticScreen.focused(new ExoticScreen.Focus(target.category().id,
                target.variantId(), speciesId(), form().getName().toLowerCase(Locale.ROOT),
                shiny()), this));
    }

    private @Nullable List<class_2561> mega() {
        if (!section.equals("browse") || !browse.altForms) {
            return null;
        }
        ProfileLevelsPacket levels = ProfileCache.get(
                ProfileCache.SELF, "levels", ProfileLevelsPacket.class);
        // Until the levels arrive this returns null, so the plain help shows in the meantime.
        if (levels == null && ProfileClient.isAvailable()) {
            ProfileNet.request(ProfileCache.SELF, "levels", "", false);
        }
        List<class_2561> sent = levels == null ? null : (List<class_2561>) levels.info().get("pwiki:mega");
        return sent == null || sent.isEmpty() ? null : withWikiLine(sent);
    }

    @Override
    protected void onInfo() {
        // With mega lines sent, the info button triggers the server action; otherwise it shows the
        // help status.
        if (mega() != null) {
            ProfileNet.action(null, "WIKI", ProfileCache.SELF, "mega", "");
        } else {
            status(class_2561.method_43471("pwiki.help"), true);
        }
    }

    @Override
    protected void onSettings() {
        ClientMenuOptions options = UserOptions.getClientMenus();
        OptionsPopover.open(this, class_2561.method_43471("pwiki.options.title"), List.of(
                new OptionsPopover.Row(class_2561.method_43471("menukit.options.classic"),
                        class_2561.method_43471("text.autoconfig.apexintegration.option.pwikiUseClassicMenus.@Tooltip"),
                        options::pwikiUseClassicMenus, on -> {
                    options.setPwikiUseClassicMenus(on);
                    UserOptions.save(true);
                    // The hint only shows when switching classic menus on.
                    if (on) classicHint();
                })));
    }

    @Override
    protected void onShown() {
        ask(true);
    }

    // ─── Chrome ─────────────────────────────────────────────────────────────────

    @Override
    protected void bind(Ui ui) {
        // A supplier, so each hover re-reads mega() and picks up levels that arrived after
        // binding.
        ui.find("info", IconButton.class).tooltip((Supplier<List<class_2561>>) () -> Objects.requireNonNullElseGet(mega(),
                () -> infoLines(false, class_2561.method_43471("pwiki.help"))));
        ui.find("nav", Nav.class).onSelect(id -> {
            if (id.equals("exotics")) {
                // Overlay, not a section — the nav must keep its current highlight.
                ui.find("nav", Nav.class).current(section);
                openExotics(false);
            } else if (SECTIONS.contains(id) && section.equals("browse")) {
                // From the grid, a click opens the selected species on that section.
                Species picked = ((BrowsePage) pages.get("browse")).selected();
                if (picked != null) {
                    show(picked, id);
                } else {
                    // Nothing is selected in the grid, so the nav highlight goes back to browse
                    // instead of the clicked section.
                    ui.find("nav", Nav.class).current(section);
                }
            } else {
                go(id);
            }
        });
        // Side pair: previous on the left, next on the right.
        ui.find("side-a", ClickArea.class).onClick(click -> {
            // On the grid this is the last viewed species, and with none the card does nothing. On
            // a species page it steps back one.
            Species target = section.equals("browse")
                    ? lastViewed() : PwikiDex.step(species, -1);
            if (target == null && !section.equals("browse")) {
                target = PwikiDex.random(); // nothing before this one: pick a random species
            }
            if (target != null) {
                // From the grid, the last viewed species reopens on the last species section.
                show(target, section.equals("browse") ? lastSection : section);
            }
        });
        ui.find("side-b", ClickArea.class).onClick(click -> {
            // On the grid side-b is always random. On a species page it steps forward, and past
            // the end it falls back to random.
            Species target = section.equals("browse")
                    ? PwikiDex.random() : PwikiDex.step(species, 1);
            if (target == null) {
                target = PwikiDex.random();
            }
            if (target != null) {
                // From the grid, a random pick opens on overview.
                show(target, section.equals("browse") ? "overview" : section);
            }
        });
        frame();
    }

    @Override
    protected void onDataChanged() {
        frame();
    }

    /** Refresh the chrome — nav, crumbs, the side pair — against current state. */
    public void frame() {
        Ui ui = ui();
        if (ui == null) {
            return;
        }
        Nav nav = ui.find("nav", Nav.class);
        nav.current(section);
        nav.rowEnabled("exotics", ExoticPreviewClient.isAvailable(),
                class_2561.method_43471("pwiki.exotics.unavailable"));
        boolean onBrowse = section.equals("browse") || species == null;
        PwikiSpeciesPacket.Form server = onBrowse ? null : formData();
        // Counts only spawn variants whose form name matches the current form case-insensitively.
        // It is 0 on the grid or before the data arrives.
        nav.count("spawns", onBrowse || data() == null ? 0
                : (int) data().spawns().stream()
                        .filter(variant -> variant.formName().equalsIgnoreCase(formName)).count());
        // Without a sent entry for the form, the moves count is 0.
        nav.count("moves", server == null ? 0 : MovesPage.total(form(), server));
        Label crumb = ui.find("crumb", Label.class);
        // From the grid, show the browse location rather than the last-viewed species.
        if (onBrowse) {
            crumb.text(class_2561.method_43469("pwiki.crumb.browse",
                    class_2561.method_43469("pwiki.browse.gen",
                            PwikiDex.roman(((BrowsePage) pages.get("browse")).pageGen()))));
        } else {
            crumb.text(class_2561.method_43469("pwiki.crumb.species", PwikiDex.dex(species),
                    species.getTranslatedName(), class_2561.method_43471("pwiki.nav." + section)));
        }

        if (onBrowse) {
            // "Last" is the last viewed species, kept across browses.
            Species last = lastViewed();
            side(ui, "side-a", last, class_2561.method_43471("pwiki.side.last"), false, false);
            side(ui, "side-b", null, class_2561.method_43471("pwiki.side.random"), false, false);
        } else {
            side(ui, "side-a", PwikiDex.step(species, -1),
                    class_2561.method_43471("pwiki.side.previous"), true, false);
            // Past either end of the dex, the card offers a random species instead.
            side(ui, "side-b", PwikiDex.step(species, 1),
                    class_2561.method_43471("pwiki.side.next"), false, true);
        }
    }

    /** Side card — a real Pokémon, or the random / "nothing yet" face. */
    private static void side(Ui ui, String card, @Nullable Species shown, class_2561 caption,
            boolean left, boolean right) {
        // A blank card rolls a random species; only a blank browse-grid side-a, with
        // nothing viewed yet, greys out.
        boolean random = shown == null && (left || right || card.equals("side-b"));
        // Worked cases: on a species page, a missing neighbour has left or right set, so it
        // becomes a random card. On the grid, side-b is always random. Side-a on the grid with
        // nothing viewed is the only disabled card, with its ball at 0.35 alpha and the "none"
        // hint.
        boolean none = shown == null && !random;
        ui.find(card, ClickArea.class).enabled(!none);
        ui.find(card + "-caption", Label.class)
                .text(random ? class_2561.method_43471("pwiki.side.random") : caption);
        // Arrows show only on a real species card, never on a random face.
        ui.find(card + "-left", Icon.class).visible(left && shown != null);
        ui.find(card + "-right", Icon.class).visible(right && shown != null);
        ui.find(card + "-ball", Icon.class).visible(shown == null).alpha(none ? 0.35f : 1f);
        ui.find(card + "-hint", Label.class)
                .text(class_2561.method_43471(none ? "pwiki.side.last.none" : "pwiki.side.random.line"))
                .visible(shown == null);

        PokemonPreview model = ui.find(card + "-model", PokemonPreview.class);
        model.visible(shown != null);
        ui.find(card + "-dex", Label.class).visible(shown != null);
        ui.find(card + "-name", Label.class).visible(shown != null);
        ui.find(card + "-type1", Icon.class).visible(shown != null);
        ui.find(card + "-type2", Icon.class).visible(shown != null);
        if (shown == null) {
            return;
        }

        // Cards always show the species' opening form, never shiny, whatever form the main view
        // has.
        FormData form = PwikiDex.opening(shown);
        model.pokemon(shown, PwikiStyle.aspects(form, false));
        ui.find(card + "-dex", Label.class).text(PwikiDex.dex(shown));
        ui.find(card + "-name", Label.class).text(shown.getTranslatedName());
        PwikiStyle.types(form, ui.find(card + "-type1", Icon.class),
                null, ui.find(card + "-type2", Icon.class), null);
    }
}
