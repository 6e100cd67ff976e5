package net.quarovo.apexintegration.modules.exoticpreview.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticParty;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewSort;
import net.quarovo.apexintegration.modules.exoticpreview.ui.pages.AllSkinsPage;
import net.quarovo.apexintegration.modules.exoticpreview.ui.pages.LinePage;
import net.quarovo.apexintegration.modules.exoticpreview.ui.pages.MinePage;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.popup.OptionsPopover;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.menukit.widgets.NavRow;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.options.categories.ContainerMenuOptions;
import net.quarovo.apexintegration.modules.profile.ProfileCache;
import net.quarovo.apexintegration.modules.profile.ProfileClient;
import net.quarovo.apexintegration.modules.profile.ProfileNet;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticEquipPacket;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;

import org.jetbrains.annotations.Nullable;

/**
 * The exotic preview, one window: a sidebar holding the main entries and the
 * exotic line list, and a single pane that swaps between the menus.
 *
 * <p>The menus themselves live in {@link ExoticPage} subclasses ({@code AllSkins},
 * {@code Line}, {@code Mine}); this class owns the xml, the sidebar, and the
 * page swap. <i>line</i> is an exotic line (category), <i>species</i> the
 * Pokemon inside it, <i>skin</i> a variant.</p>
 */
@Environment(EnvType.CLIENT)
public final class ExoticScreen extends MenuScreen {

    /** Deep-link target: the exact skin to show. */
    public record Focus(String categoryId, String variantId, String speciesId, String formName, boolean shiny) { }

    /** Nav ids: mains take their own names and line rows carry this prefix. */
    private static final String LINE_ROW = "line-";

    /**
     * User sort choice, kept for the session only, never written to disk.
     * Null until the user picks one.
     */
    private static ExoticPreviewSort sessionSort;

    // One instance per page, kept while this screen is open.
    private final AllSkinsPage all = new AllSkinsPage(this);
    private final LinePage line = new LinePage(this);
    private final MinePage mine = new MinePage(this);

    private final @Nullable class_437 back;
    private ExoticPage current;
    // A status that the current page did not take waits here until
    // showPendingStatus surfaces it. Newer replaces older.
    private class_2561 pendingStatus;
    private boolean pendingOk;

    /** {@code back} is the screen to return to on close, or null. */
    private ExoticScreen(@Nullable class_437 back) {
        super(class_2561.method_43471("exoticpreview.title"), "exoticpreview/main");
        this.back = back;
        // A bump in either version triggers onDataChanged.
        watch(ExoticCatalog::version);
        watch(ExoticParty::version);
    }

    /** Lands on All skins; closing returns to {@code back}. */
    public static ExoticScreen allSkins(@Nullable class_437 back) {
        ExoticScreen screen = new ExoticScreen(back);
        screen.go(screen.all);
        return screen;
    }

    /** The deep link to this exact skin on its exotic line. */
    public static ExoticScreen focused(Focus focus, @Nullable class_437 back) {
        ExoticScreen screen = new ExoticScreen(back);
        // An unknown category id cannot be focused, so the deep link opens All skins.
        if (ExoticCatalog.category(focus.categoryId()).isEmpty()) {
            // The line is not in the catalog; fall back to All skins.
            screen.go(screen.all);
            return screen;
        }
        // Focus is set before go so the line page already knows its target when shown.
        screen.line.focus(focus);
        screen.go(screen.line);
        return screen;
    }

    /** The deep link to one of our party pokemon's skins. */
    public static ExoticScreen myPokemon(int slot) {
        // Fall back to All skins when skins are unavailable.
        if (!ExoticPreviewClient.skinsAvailable()) return allSkins(null);
        // The party deep link never has a back screen, so closing uses the default close.
        ExoticScreen screen = new ExoticScreen(null);
        // The slot is set before go for the same reason.
        screen.mine.slot(slot);
        screen.go(screen.mine);
        return screen;
    }

    /** Clears the session sort so the default applies again. */
    public static void forget() {
        // Static, so this clears the choice for every screen, not just an open one.
        sessionSort = null;
    }

    /** The session sort choice, defaulting to release order. */
    public ExoticPreviewSort sort() {
        return sessionSort != null ? sessionSort : ExoticPreviewSort.RELEASE;
    }

    /** Applies a new sort for this session and rebuilds anything reading the order. */
    public void sort(ExoticPreviewSort sort) {
        // sessionSort is static, so the choice carries into later ExoticScreen instances until
        // forget is called.
        sessionSort = sort;
        lineRows(ui());
        frame();
        // Only the All page is redrawn here; the line rows and frame already cover the sidebar.
        if (current == all) current.redraw();
    }

    /** The catalog's categories ordered by the session sort, original untouched. */
    public List<ExoticCatalog.Category> sortedCategories() {
        // Sorted on a copy so the catalog's own list keeps its order.
        List<ExoticCatalog.Category> sorted = new ArrayList<>(ExoticCatalog.categories());
        sorted.sort(sort().comparator);
        return sorted;
    }

    /** Shows a page and updates the sidebar for it. */
    private void go(ExoticPage page) {
        // Compared before assigning, so only a repeat visit to the same page calls again().
        boolean same = page == current;
        current = page;
        showPage(page);
        // Re-arriving at the same page lets it redo what first arrival did.
        if (same) page.again();
        frame();
    }

    /** Opens a line's page. */
    public void openLine(String categoryId) {
        line.show(categoryId);
        go(line);
    }

    /** The sidebar's All skins entry. */
    public void openAll() {
        go(all);
    }

    /** Focuses a whole species on its line page. */
    public void openLine(String categoryId, String speciesId) {
        // An empty variant and form with shiny false target the species as a whole rather than one
        // skin.
        line.focus(new Focus(categoryId, "", speciesId, "", false));
        go(line);
    }

    /** A page wrote a status; kept for later if the current page does not take it. */
    public void status(class_2561 text, boolean ok) {
        // With no current page yet, for example during construction, the status is always held as
        // pending.
        if (current != null && current.status(text, ok)) return;
        // Keep the line rather than drop it.
        pendingStatus = text;
        pendingOk = ok;
    }

    /** Surfaces a status that arrived while no page took it. */
    void showPendingStatus() {
        if (pendingStatus == null) return;
        class_2561 text = pendingStatus;
        pendingStatus = null;
        // Through status() so the page's own rules apply.
        status(text, pendingOk);
    }

    /**
     * The info icon's tooltip: the lines the profile server sent for exotics,
     * or generic help until they arrive.
     */
    private List<class_2561> help() {
        ProfileLevelsPacket levels = ProfileCache.get(ProfileCache.SELF, "levels", ProfileLevelsPacket.class);
        // Keep asking while the levels have not arrived.
        if (levels == null && ProfileClient.isAvailable()) ProfileNet.request(ProfileCache.SELF, "levels", "", false);
        // A missing or empty "exotics" entry falls back to the generic help lines.
        List<class_2561> sent = levels == null ? null : (List) levels.info().get("exotics");
        if (sent == null || sent.isEmpty()) return infoLines(true,
                class_2561.method_43471("exoticpreview.help.unlock"),
                class_2561.method_43471("exoticpreview.help.equip"),
                class_2561.method_43471("exoticpreview.help.trade"));
        return withWikiLine(sent);
    }

    @Override
    protected void onInfo() {
        if (!ExoticPreviewClient.skinsAvailable()) return;
        // Without the packet, show the help as a status instead.
        if (!ExoticEquipPacket.canSend()) {
            status(class_2561.method_43471("exoticpreview.help"), true);
            return;
        }
        // Ask the server for its info popup and close this screen.
        new ExoticEquipPacket("wiki", 0, "", "").send();
        class_310.method_1551().method_1507(null);
    }

    @Override
    protected void onSettings() {
        ClientMenuOptions clientMenus = UserOptions.getClientMenus();
        ContainerMenuOptions containerMenus = UserOptions.getContainerMenus();
        // The module's switches.
        List<OptionsPopover.Row> rows = new ArrayList<>(List.of(
                new OptionsPopover.Row(
                        class_2561.method_43471("exoticpreview.options.live"),
                        class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewLiveModels.@Tooltip"),
                        clientMenus::exoticPreviewLiveModels,
                        on -> {
                            clientMenus.setExoticPreviewLiveModels(on);
                            // Each toggle saves at once. Only this one redraws the open page.
                            UserOptions.save(true);
                            // Redraw so the change shows without reopening.
                            if (current != null) current.redraw();
                        }),
                new OptionsPopover.Row(
                        class_2561.method_43471("exoticpreview.options.animate"),
                        class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewAnimateSprites.@Tooltip"),
                        containerMenus::exoticPreviewAnimateSprites,
                        on -> {
                            containerMenus.setExoticPreviewAnimateSprites(on);
                            UserOptions.save(true);
                        }),
                new OptionsPopover.Row(
                        class_2561.method_43471("exoticpreview.options.tooltips"),
                        class_2561.method_43471("text.autoconfig.apexintegration.option.exoticPreviewTooltipModels.@Tooltip"),
                        containerMenus::exoticPreviewTooltipModels,
                        on -> {
                            containerMenus.setExoticPreviewTooltipModels(on);
                            UserOptions.save(true);
                        })));
        // Only offered when skins are available.
        if (ExoticPreviewClient.skinsAvailable()) rows.add(new OptionsPopover.Row(
                class_2561.method_43471("exoticpreview.options.classic"),
                class_2561.method_43471("text.autoconfig.apexintegration.option.exoticsUseClassicMenus.@Tooltip"),
                clientMenus::exoticsUseClassicMenus,
                on -> {
                    clientMenus.setExoticsUseClassicMenus(on);
                    UserOptions.save(true);
                    // The hint shows only when the classic menus are turned on.
                    if (on) classicHint();
                }));
        OptionsPopover.open(this, class_2561.method_43471("exoticpreview.options.title"), rows);
    }

    @Override
    public void method_25419() {
        // Returns to the screen this one was opened from rather than closing to the game.
        if (back != null) class_310.method_1551().method_1507(back);
        else super.method_25419();
    }

    @Override
    protected void bind(Ui ui) {
        // Passed as a supplier so help is rebuilt each time the tooltip shows and picks up levels
        // once they arrive.
        ui.find("info", IconButton.class).tooltip((Supplier<List<class_2561>>) this::help);
        // The close button's tooltip changes only when there is a screen to return to.
        if (back != null) ui.find("close", IconButton.class).tooltip(class_2561.method_43471("exoticpreview.close.wiki"));

        Nav nav = ui.find("nav", Nav.class);
        // Back returns to the screen beneath, else reopens the wiki when available.
        nav.onBack(() -> {
            // With no back screen and no wiki available, Back does nothing.
            if (back != null) method_25419();
            else if (PwikiClient.isAvailable()) class_310.method_1551().method_1507(PwikiScreen.reopen());
        });
        nav.onSelect(id -> {
            if (id.equals("all")) go(all);
            else if (id.equals("mine") && ExoticPreviewClient.skinsAvailable()) go(mine);
            else if (id.startsWith(LINE_ROW)) openLine(id.substring(LINE_ROW.length()));
        });
        lineRows(ui);
        frame();
    }

    /** Any tracked dataset bumps the version; rebuild the line rows and the chrome. */
    @Override
    protected void onDataChanged() {
        // Can run before bind, while no ui exists yet.
        if (ui() != null) lineRows(ui());
        // A refresh can drop the open line; fall back to All rather than
        // render an empty page.
        if (current == line && ExoticCatalog.category(line.categoryId()).isEmpty()) {
            status(class_2561.method_43471("exoticpreview.category_gone"), false);
            go(all);
            return;
        }
        frame();
    }

    /** Fills the exotic line rows in sort order; hidden lines get a hint glyph. */
    private void lineRows(Ui ui) {
        Nav nav = ui.find("nav", Nav.class);
        // Old line rows are removed first so a rebuild doesn't duplicate them.
        nav.removeRows(id -> id.startsWith(LINE_ROW));
        for (ExoticCatalog.Category category : sortedCategories()) {
            NavRow row = (NavRow) ui.expand("exotic-line-row", Map.of("id", LINE_ROW + category.id));
            class_5250 name = ExoticStyle.name(category);
            if (category.hidden()) name.method_27693(" ").method_10852(MenuGlyphs.text("exotic-hidden"));
            row.label(name).item(category.icon);
            nav.add(row);
            // Each row's badge is the line's species count.
            nav.count(LINE_ROW + category.id, category.speciesCount());
        }
    }

    /** Reapplies the sidebar state and the breadcrumb. */
    public void frame() {
        Ui ui = ui();
        // Skipped until bind has built the ui and a page is chosen.
        if (ui == null || current == null) return;
        // The line page selects its category's row; other pages select the entry with their own
        // id.
        ui.find("nav", Nav.class).current(current == line ? LINE_ROW + line.categoryId() : current.id);
        // The All entry's count is the number of lines in the catalog.
        ui.find("nav", Nav.class).count("all", ExoticCatalog.categories().size());

        // Wiki is only meaningful with a wiki to return to; its separator goes with it.
        boolean wiki = back != null || PwikiClient.isAvailable();
        ui.find("wiki", NavRow.class).visible(wiki);
        ui.find("wiki-sep", Nav.Separator.class).visible(wiki);

        // Skins-only entries drop out when skins are unavailable.
        boolean skins = ExoticPreviewClient.skinsAvailable();
        ui.find("mine", NavRow.class).visible(skins);
        ui.find("info", IconButton.class).visible(skins);

        // Breadcrumb, built from the localized form when the page has one.
        class_2561 crumb = current.crumb();
        // An empty crumb is shown as it is; otherwise it is wrapped in the crumb format key.
        ui.find("crumb", Label.class).text(crumb.getString().isEmpty() ? crumb
                : class_2561.method_43469("exoticpreview.crumb", crumb));
    }
}
