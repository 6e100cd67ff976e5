/*
 * Shows the store options in the "MISC" category as cards, with a pane that holds the price, a
 * bought status and the option's lore. It uses the same bind, request and refresh flow as the
 * other store pages, and keeps the selection in memory.selected with a fallback to the first
 * option. Bought options stay in the grid, but the purchase button is disabled for them and card
 * activation ignores them.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.modules.store.StoreNet;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;

@Environment(EnvType.CLIENT)
public final class MiscPage extends StorePage {

    private CardGrid grid;
    private Button main;

    /**
     * The page id and layout are fixed, since this page always shows the single "MISC" category.
     */
    public MiscPage(StoreScreen screen) {
        super(screen, "misc", "store/cards#misc");
    }

    /**
     * Returns an empty list while no catalog is cached. Otherwise it keeps the options of category
     * "MISC" in catalog order.
     */
    private static List<StoreCatalogPacket.Option> options() {
        StoreCatalogPacket catalog = StoreCache.catalog();
        if (catalog == null) return List.of();
        return catalog.options().stream().filter(o -> o.category().equals("MISC")).toList();
    }

    /**
     * Case-insensitive lookup of memory.selected. It falls back to the first option, or to null
     * when there are none.
     */
    private StoreCatalogPacket.Option selected() {
        List<StoreCatalogPacket.Option> options = options();
        for (StoreCatalogPacket.Option o : options) {
            if (o.id().equalsIgnoreCase(memory.selected)) return o;
        }
        return options.isEmpty() ? null : options.getFirst();
    }

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", CardGrid.class);
        main = ui.find("main", Button.class);

        // Both square buttons are hidden, so this page has no preview action.
        ui.find("square", Button.class).visible(false);
        ui.find("square2", Button.class).visible(false);
        ui.find("tabs", Tabs.class).visible(false);
        ui.find("search", SearchField.class).visible(false);
        ui.find("back", Link.class).visible(false);

        // Only the label is set here; showPane sets the colour and enabled state for each
        // selection.
        main.label(class_2561.method_43471("store.button.purchase"));
        main.onClick(c -> screen.purchase(selected()));

        grid.onSelect((StoreCatalogPacket.Option o) -> {
            memory.selected = o.id();
            refresh();
        });
        // Activating a bought card does nothing, matching the disabled purchase button.
        grid.onActivate((StoreCatalogPacket.Option o) -> {
            if (!o.bought()) screen.purchase(o);
        });

        ui.find("retry", Link.class).onClick(c -> retry("store", ""));
    }

    @Override
    protected void request() {
        ask("store", "");
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCatalogPacket catalog = StoreCache.catalog();
        List<StoreCatalogPacket.Option> options = options();
        StoreCatalogPacket.Option selected = selected();
        // Writes the fallback selection back, so grid.select highlights an existing card.
        if (selected != null) memory.selected = selected.id();

        grid.items(options, StoreCatalogPacket.Option::id, (card, o) -> card(card, catalog, o));
        grid.select(memory.selected);

        class_2561 info = loadText("store", "");
        // Pluralisation uses the ".one" key for exactly one option and the plural key otherwise,
        // zero included.
        header(ui, info, "MISC", class_2561.method_43469(
                options.size() == 1 ? "store.misc.count.one" : "store.misc.count", options.size()));

        ui.find("retry", Link.class).visible(StoreNet.state("store", "") == LoadState.FAILED);

        Label empty = ui.find("empty", Label.class);
        // The empty message shows only when loadText gives null and there are no "MISC" options.
        empty.visible(info == null && options.isEmpty());
        empty.text(class_2561.method_43471("store.empty.misc"));

        screen.crumb(class_2561.method_43471("store.nav.misc"), null);

        showPane(ui, catalog, selected);
    }

    // joins the non-blank lore lines into one space-separated text
    private static class_2561 lore(StoreCatalogPacket.Option o) {
        class_5250 text = class_2561.method_43473();
        for (class_2561 line : o.lore()) {
            if (line.getString().isBlank()) continue;
            if (!text.getString().isEmpty()) text.method_27693(" ");
            text.method_10852(line);
        }
        return text;
    }

    /**
     * Static because it reads only the card, the catalog and the option. Every card is reset to
     * IDLE before it is filled.
     */
    private static void card(Card card, StoreCatalogPacket catalog, StoreCatalogPacket.Option o) {
        card.state(CardState.IDLE);
        card.find("icon", ItemView.class).stack(o.icon());
        card.find("name", Label.class).text(StoreFormat.name(o.name()));
        // the price shows even on bought cards
        card.find("price", Label.class).text(
                StoreFormat.price(o.fullPrice(), PurchaseDialog.total(catalog, o, 1), 0xFFFFFF));

        Label line = card.find("line", Label.class);
        // The bought line shows only on bought options.
        line.visible(o.bought());
        line.text(class_2561.method_43471("store.misc.bought"));
    }

    private void showPane(Ui ui, StoreCatalogPacket catalog, StoreCatalogPacket.Option o) {
        // With no option, the pane and the purchase button are hidden and the footer is still
        // refreshed.
        if (o == null) {
            StoreUi.pane(ui, null);
            main.visible(false);
            footer();
            return;
        }

        List<StoreUi.Line> lines = new ArrayList<>();
        lines.add(StoreUi.Line.of("store.pane.price",
                StoreFormat.price(o.fullPrice(), PurchaseDialog.total(catalog, o, 1), 0xFFFFFF)));
        // The status line is added only for bought options, so unbought options show a single
        // price line.
        if (o.bought()) {
            lines.add(StoreUi.Line.of("store.pane.status",
                    class_2561.method_43471("store.misc.bought").method_54663(0x55FF55)));
        }

        // Unlike the keys page, the pane shows the joined lore as its text and has no art or
        // reserved line count.
        StoreUi.pane(ui, new StoreUi.Pane()
                .item(o.icon())
                .name(StoreFormat.name(o.name()))
                .text(lore(o))
                .lines(lines));

        main.visible(true);
        // Colour, enabled state and tooltip are set on both branches. Without this, the shared
        // button would keep a bought option's gray, disabled state after switching to an unbought
        // one.
        main.colour(o.bought() ? "gray" : "green");
        main.enabled(!o.bought());
        main.tooltip(o.bought() ? class_2561.method_43471("store.misc.bought_tip") : null);
        footer();
    }
}
