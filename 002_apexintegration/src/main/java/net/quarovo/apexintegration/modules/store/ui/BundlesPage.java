/*
 * Shows the catalogue's BUNDLES options as a card grid, filtered by a crate dropdown and a search
 * box, with a side pane for the selected bundle. bindPage attaches handlers that write into this
 * page's shared memory (tab, search, selected, reveal) and then call refresh. refresh rebuilds the
 * dropdown, grid, header, empty label and pane from StoreCache and that memory. all, shown and
 * selected are re-run on every refresh and click, so each action uses the current cache and
 * filters. bindPage must run before refresh, because refresh and showPane use the grid and button
 * fields it sets.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;

/** The bundles page: a card grid filtered by crate and search. */
@Environment(EnvType.CLIENT)
public final class BundlesPage extends StorePage {
    /**
     * Widgets found once in bindPage and reused by refresh and showPane: main buys the selection,
     * preview opens its crate.
     */
    private CardGrid grid;
    private Button main;
    private Button preview;

    public BundlesPage(StoreScreen screen) {
        super(screen, "bundles", "store/cards#bundles");
    }

    /**
     * Options whose category is exactly BUNDLES (case-sensitive), read fresh from StoreCache on
     * each call; empty while no catalogue is cached.
     */
    private static List<StoreCatalogPacket.Option> all() {
        StoreCatalogPacket catalog = StoreCache.catalog();
        return catalog == null ? List.of() : catalog.options().stream().filter(o -> o.category().equals("BUNDLES")).toList();
    }

    /** The visible bundles after crate + search filters. */
    private List<StoreCatalogPacket.Option> shown() {
        // The query is trimmed and lower-cased once. A bundle matches if its name or any piece's
        // name contains it, so "hat" finds a bundle holding a piece named "Red Hat". A null or
        // "all" tab keeps every crate; otherwise crates compare ignoring case.
        String search = memory.search.trim().toLowerCase(Locale.ROOT);
        return all().stream()
                .filter(o -> memory.tab == null || memory.tab.equals("all") || o.crate().equalsIgnoreCase(memory.tab))
                .filter(o -> search.isEmpty()
                        || o.name().getString().toLowerCase(Locale.ROOT).contains(search)
                        || o.pieces().stream().anyMatch(p -> p.name().getString().toLowerCase(Locale.ROOT).contains(search)))
                .toList();
    }

    /** The selected bundle if still visible, else the first match. */
    private StoreCatalogPacket.Option selected(List<StoreCatalogPacket.Option> shown) {
        // A null memory.selected matches nothing, so the first visible bundle is picked; null is
        // returned only when nothing is shown.
        for (StoreCatalogPacket.Option o : shown) if (o.id().equalsIgnoreCase(memory.selected)) return o;
        return shown.isEmpty() ? null : shown.getFirst();
    }

    @Override
    protected void bindPage(Ui ui) {
        // The layout's "main" and "square" slots become purchase and preview; "square2", "back"
        // and "tabs" are hidden because this page filters with the dropdown.
        grid = ui.find("grid", CardGrid.class);
        main = ui.find("main", Button.class);
        preview = ui.find("square", Button.class);
        ui.find("square2", Button.class).visible(false);
        ui.find("back", Link.class).visible(false);

        main.label(class_2561.method_43471("store.button.purchase")).colour("green");
        // The selection is recomputed at click time, so the buy matches the current filters; it
        // can be null when nothing matches.
        main.onClick(c -> screen.purchase(selected(shown())));
        preview.icon(GtsUi.icon(ui, "search")).tooltip(class_2561.method_43471("store.keys.preview_crate"));
        preview.onClick(c -> { var s = selected(shown()); if (s != null) screen.crate(s.crate()); });

        ui.find("tabs", Tabs.class).visible(false);
        // Opens the crate of the active filter; refresh shows this link only for a specific crate
        // that has a crate entry.
        ui.find("crate-link", Link.class).onClick(c -> screen.crate(memory.tab));
        ui.find("crate-filter", Dropdown.class).onChange(value -> {
            memory.tab = value;
            memory.selected = null; // the old crate's bundle is not in the new list
            // Each filter or search change scrolls back to the top before refresh rebuilds the
            // cards.
            grid.scrollTop();
            refresh();
        });
        SearchField search = ui.find("search", SearchField.class);
        // The remembered query is restored only when it differs, and onChange is attached after,
        // so this restore does not run the handler.
        if (!search.text().equals(memory.search)) search.text(memory.search);
        search.onChange(text -> { memory.search = text; grid.scrollTop(); refresh(); });

        // Selecting a card only records its id and redraws; activating a card buys it directly.
        grid.onSelect((StoreCatalogPacket.Option option) -> { memory.selected = option.id(); refresh(); });
        grid.onActivate(screen::purchase);

        // Retry repeats only the store request, not the crates request.
        ui.find("retry", Link.class).onClick(c -> retry("store", ""));
    }

    @Override
    protected void request() {
        ask("store", "");
        ask("crates", "");
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCatalogPacket catalog = StoreCache.catalog();
        // Lower-casing into a LinkedHashSet keeps first-seen catalogue order and merges case
        // variants: bundles in "Gold" and "gold" give one "gold" option.
        Set<String> crates = new LinkedHashSet<>();
        for (StoreCatalogPacket.Option o : all()) crates.add(o.crate().toLowerCase(Locale.ROOT));

        var options = new ArrayList<Option>();
        // "all" is always the first dropdown entry.
        options.add(new Option("all", class_2561.method_43471("store.bundles.all")));
        for (String crate : crates) options.add(new Option(crate, crateName(crate)));

        // A remembered crate that no longer has bundles falls back to "all", e.g. tab "Gold" after
        // every gold bundle leaves the catalogue.
        if (memory.tab == null || (!memory.tab.equals("all") && !crates.contains(memory.tab.toLowerCase(Locale.ROOT)))) {
            memory.tab = "all";
        }
        // Lower-casing makes the tab match the dropdown keys built above.
        memory.tab = memory.tab.toLowerCase(Locale.ROOT);
        ui.find("crate-filter", Dropdown.class).options(options).value(memory.tab);
        ui.find("crate-link", Link.class).visible(!memory.tab.equals("all") && screen.crateEntry(memory.tab) != null);

        List<StoreCatalogPacket.Option> shown = shown();
        StoreCatalogPacket.Option selected = selected(shown);
        // Writing the pick back keeps memory equal to what the grid and pane show.
        if (selected != null) memory.selected = selected.id(); // a filter change may re-pick the selection

        grid.items(shown, StoreCatalogPacket.Option::id, (card, option) -> card(card, catalog, option));
        grid.select(memory.selected);
        // reveal is a one-shot flag set by the home showcase; it is cleared only once a selection
        // exists, so it survives refreshes made before the bundles arrive.
        if (memory.reveal && selected != null) { memory.reveal = false; grid.reveal(memory.selected, false); }

        class_2561 loading = loadText("store", "");
        // The singular key is used only for exactly one shown bundle.
        header(ui, loading, "BUNDLES",
                class_2561.method_43469(shown.size() == 1 ? "store.bundles.count.one" : "store.bundles.count", shown.size()));
        ui.find("retry", Link.class).visible(StoreNet.state("store", "") == LoadState.FAILED);
        Label empty = ui.find("empty", Label.class);
        empty.visible(loading == null && shown.isEmpty());
        // The empty label shows only when nothing is loading and no bundle passes the filters; its
        // text separates an empty catalogue from filters that match nothing.
        empty.text(class_2561.method_43471(all().isEmpty() ? "store.empty.bundles" : "menukit.no_matches"));

        // The breadcrumb gets a crate part only while a specific crate is filtered.
        class_2561 crate = memory.tab.equals("all") ? null : crateName(memory.tab);
        screen.crumb(class_2561.method_43471("store.nav.bundles"), crate);

        showPane(ui, catalog, selected);
    }

    /** Display name of a crate, taken from its bundles, with a trailing " crate" cut off. */
    private static class_2561 crateName(String crate) {
        // The name comes from the first bundle in that crate. With no name, the id is capitalised
        // ("gold" becomes "Gold"). Otherwise the formatted name is cut to the text length without
        // a trailing " crate" in any case: "Gold Crate" gives base "Gold", cut at 4.
        class_2561 full = all().stream().filter(o -> o.crate().equalsIgnoreCase(crate)).findFirst()
                .map(StoreCatalogPacket.Option::crateName).orElse(class_2561.method_43473());

        // The isEmpty check keeps charAt(0) from running on an empty id.
        if (full.getString().isEmpty()) return class_2561.method_43470(crate.isEmpty() ? crate : Character.toUpperCase(crate.charAt(0)) + crate.substring(1));
        String base = full.getString().replaceAll("(?i) crate$", "");
        return StoreFormat.cut(StoreFormat.name(full), base.length());
    }

    private static void card(Card card, StoreCatalogPacket catalog, StoreCatalogPacket.Option option) {
        // Counts owned pieces for the check icon.
        int owned = (int) option.pieces().stream().filter(StoreCatalogPacket.Piece::owned).count();
        card.state(CardState.IDLE);
        StoreUi.dress(card.find("model", PlayerPreview.class), option.pieces());
        // The title is cut before a trailing " bundle".
        card.find("name", Label.class).text(StoreFormat.cut(StoreFormat.name(option.name()), option.name().getString().replaceAll("(?i) bundle$", "").length()));
        // Shows fullPrice against PurchaseDialog.total for a quantity of 1.
        card.find("price", Label.class).text(StoreFormat.price(option.fullPrice(), PurchaseDialog.total(catalog, option, 1), 0xFFFFFF));
        // The check needs every piece owned and at least one piece, so a bundle without pieces
        // never shows it.
        card.find("check", Icon.class).visible(owned >= option.pieces().size() && owned > 0);

        // The tooltip supplier builds its lines when asked: the bundle name, then one padlock line
        // per piece.
        card.tooltip(() -> {
            var lines = new ArrayList<class_2561>();
            lines.add(option.name());
            for (StoreCatalogPacket.Piece piece : option.pieces())
                lines.add(class_2561.method_43473().method_10852(lock(piece)).method_27693(" ").method_10852(StoreFormat.piece(option.name(), piece.name())));
            return lines;
        });
    }

    /** A padlock glyph, closed until owned and open once it is yours; a coloured label if the font lacks it. */
    static class_2561 lock(StoreCatalogPacket.Piece piece) {
        // An empty glyph string means the font lacks it; a translated word is used instead,
        // coloured differently for owned and new pieces.
        String glyph = MenuGlyphs.get(piece.owned() ? "icon-unlocked" : "icon-locked");
        if (!glyph.isEmpty()) return MenuGlyphs.styled(glyph);
        return class_2561.method_43471(piece.owned() ? "store.bundles.piece_owned" : "store.bundles.piece_new").method_54663(piece.owned() ? 0x8FB3D9 : 0x55FF55);
    }

    private void showPane(Ui ui, StoreCatalogPacket catalog, StoreCatalogPacket.Option option) {
        // With no selection the pane is cleared and both buttons hidden, but the footer is still
        // drawn.
        if (option == null) {
            StoreUi.pane(ui, null);
            main.visible(false);
            preview.visible(false);
            footer();
            return;
        }
        java.util.List<StoreUi.Line> lines = new java.util.ArrayList<>();
        for (StoreCatalogPacket.Piece piece : option.pieces())
            lines.add(new StoreUi.Line(StoreFormat.piece(option.name(), piece.name()), lock(piece)));
        // The price line comes after all piece lines.
        lines.add(StoreUi.Line.of("store.pane.price", StoreFormat.price(option.fullPrice(), PurchaseDialog.total(catalog, option, 1), 0xFFFFFF)));
        // The pane reserves room for the largest bundle, not this one, so every pane measures the same panel.
        int most = 0;
        // most is the largest piece count plus one for the price line: bundles of 3 and 5 pieces
        // reserve 6 lines.
        for (StoreCatalogPacket.Option o : catalog.options()) if (o.category().equals("BUNDLES")) most = Math.max(most, o.pieces().size() + 1);
        StoreUi.pane(ui, new StoreUi.Pane().player(option.pieces()).name(StoreFormat.name(option.name())).lines(lines).reserve(most));
        main.visible(true);
        // Preview is offered only when the screen has a crate entry for this bundle's crate.
        preview.visible(screen.crateEntry(option.crate()) != null);
        footer();
    }
}
