/*
 * Lists server boosters from the cached store catalog: options in the "SERVER_BOOSTERS" category
 * fill a card grid, and the selected one is described in a side pane with a purchase button.
 * bindPage hides the layout's tabs, search, back link and square buttons, then wires selection to
 * memory.selected and purchases to screen.purchase. refresh resolves the selection, falling back
 * to the first option, redraws the cards and header, and calls showPane. A booster's remaining run
 * time is the cached value minus the cache's age.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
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

/** Server boosters: a grid of what you can turn on, and a selected booster's
    own size and price. */
@Environment(EnvType.CLIENT)
public final class BoostersPage extends StorePage {

    /**
     * Bound in bindPage and used by refresh and showPane afterwards.
     */
    private CardGrid grid;
    private Button main;

    public BoostersPage(StoreScreen screen) {
        super(screen, "boosters", "store/cards#boosters");
    }

    /** The name cut to its length without a trailing " booster". */
    private static class_2561 shortName(class_2561 name) {
        String flat = name.getString();
        // A case-insensitive strip of a trailing " booster" gives the length to keep; e.g. "Mining
        // Booster" gives 6, and the formatted name is cut to that.
        String noun = flat.replaceAll("(?i) booster$", "");
        return StoreFormat.cut(StoreFormat.name(name), noun.length());
    }

    private static List<StoreCatalogPacket.Option> options() {
        StoreCatalogPacket cat = StoreCache.catalog();
        if (cat == null) return List.of();
        // Keeps only options whose category is exactly "SERVER_BOOSTERS"; empty before the catalog
        // arrives.
        return cat.options().stream()
                .filter(option -> option.category().equals("SERVER_BOOSTERS"))
                .toList();
    }

    private static long left(StoreCatalogPacket.Option option) {
        // Subtracts the cache age, converted from milliseconds to seconds, and floors at 0; e.g.
        // 600 running and 90000 ms old leaves 510.
        return Math.max(0, option.running() - StoreCache.age("store") / 1000);
    }

    private StoreCatalogPacket.Option selected() {
        List<StoreCatalogPacket.Option> options = options();
        for (StoreCatalogPacket.Option option : options)
            if (option.id().equalsIgnoreCase(memory.selected)) return option;
        return options.isEmpty() ? null : options.getFirst();
    }

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", CardGrid.class);
        main = ui.find("main", Button.class);

        // One category only: no tabs, search, back link or extra buttons.
        ui.find("square", Button.class).visible(false);
        ui.find("square2", Button.class).visible(false);
        ui.find("tabs", Tabs.class).visible(false);
        ui.find("search", SearchField.class).visible(false);
        ui.find("back", Link.class).visible(false);

        main.label(class_2561.method_43471("store.button.purchase")).colour("green");
        // Purchases the current selection; showPane hides this button when the selection is null.
        main.onClick(click -> screen.purchase(selected()));

        grid.onSelect((StoreCatalogPacket.Option option) -> {
            memory.selected = option.id();
            refresh();
        });
        // Activating a card purchases it directly, without selecting it first.
        grid.onActivate(screen::purchase);
        // Retry re-requests only the "store" key that request() asks for.
        ui.find("retry", Link.class).onClick(click -> retry("store", ""));
    }

    @Override
    protected void request() {
        ask("store", "");
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCatalogPacket cat = StoreCache.catalog();
        List<StoreCatalogPacket.Option> options = options();
        StoreCatalogPacket.Option selected = selected();
        // Writes back the resolved selection so a vanished id is replaced before grid.select.
        if (selected != null) memory.selected = selected.id();

        // Cards are keyed by option id; the catalog is passed so the price can include
        // PurchaseDialog.total.
        grid.items(options, StoreCatalogPacket.Option::id, (card, option) -> card(card, cat, option));
        grid.select(memory.selected);

        class_2561 loading = loadText("store", "");
        header(ui, loading, "SERVER_BOOSTERS",
                class_2561.method_43469(options.size() == 1 ? "store.boosters.count.one" : "store.boosters.count", options.size()));
        ui.find("retry", Link.class).visible(StoreNet.state("store", "") == LoadState.FAILED);

        Label empty = ui.find("empty", Label.class);
        // The empty notice waits until loading ends and there are no options.
        empty.visible(loading == null && options.isEmpty());
        empty.text(class_2561.method_43471("store.empty.boosters"));

        screen.crumb(class_2561.method_43471("store.nav.boosters"), null);
        showPane(ui, cat, selected);
    }

    private static void card(Card card, StoreCatalogPacket cat, StoreCatalogPacket.Option option) {
        // Each redraw resets the card to IDLE before filling it.
        card.state(CardState.IDLE);

        card.find("icon", ItemView.class).stack(option.icon());
        card.find("name", Label.class).text(shortName(option.name()));
        card.find("line", Label.class).text(class_2561.method_43470(StoreFormat.boost(option.boost())).method_54663(0x55ff55));
        // Shows the full price next to PurchaseDialog.total for a quantity of one.
        card.find("price", Label.class).text(StoreFormat.price(option.fullPrice(), PurchaseDialog.total(cat, option, 1), 0xffffff));

        long left = left(option);
        // The running plate appears only while time remains.
        card.find("running-plate", Widget.class).visible(left > 0);
        card.find("running", Label.class).text(class_2561.method_43470(StoreFormat.span(left)));

        // Tooltip: the full name followed by the lore.
        List<class_2561> tip = new ArrayList<>();
        tip.add(StoreFormat.name(option.name()));
        tip.addAll(StoreUi.lore(option.lore()));
        // The tip list is built once per redraw and returned as is by the supplier.
        card.tooltip((Supplier<List<class_2561>>) () -> tip);
    }

    private void showPane(Ui ui, StoreCatalogPacket cat, StoreCatalogPacket.Option option) {
        // With nothing selected, the pane is cleared and the purchase button hidden, but the
        // footer is still drawn.
        if (option == null) {
            StoreUi.pane(ui, null);
            main.visible(false);
            footer();
            return;
        }

        List<StoreUi.Line> lines = new ArrayList<>();
        // Boost and duration lines appear only when positive, and price is always last.
        if (option.boost() > 0)
            lines.add(StoreUi.Line.of("store.pane.boost", class_2561.method_43470(StoreFormat.boost(option.boost())).method_54663(0x55ff55)));
        if (option.minutes() > 0)
            lines.add(StoreUi.Line.of("store.pane.lasts", class_2561.method_43470(StoreFormat.span(option.minutes() * 60L))));
        lines.add(StoreUi.Line.of("store.pane.price", StoreFormat.price(option.fullPrice(), PurchaseDialog.total(cat, option, 1), 0xffffff)));

        StoreUi.pane(ui, new StoreUi.Pane().item(option.icon()).name(StoreFormat.name(option.name())).lines(lines));

        // The button shows again once an option is selected.
        main.visible(true);
        footer();
    }
}
