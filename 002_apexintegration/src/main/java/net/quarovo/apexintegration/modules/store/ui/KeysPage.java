/*
 * Shows the store catalog options of one category as cards in a grid, with a side pane and
 * purchase and preview buttons for the selected option. bindPage finds the widgets and wires their
 * handlers once. request asks for the store, wallet and crates data. Every refresh reads the
 * cached catalog again and rebuilds the grid, header, empty label, crumb and pane from it. The
 * selection lives in the page's memory.selected, and the category "EXOTICS" switches the texts and
 * the price strip scale to their egg variants.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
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
public final class KeysPage extends StorePage {

    /**
     * Compared with equals against each option's category, so the match is exact and
     * case-sensitive.
     */
    private final String category;

    /**
     * These widgets are assigned only in bindPage, so refresh and showPane depend on bindPage
     * having run first.
     */
    private CardGrid grid;
    private Button main;
    /**
     * The layout's "square" button, used here to preview the selected option's crate.
     */
    private Button preview;

    public KeysPage(StoreScreen screen, String id, String layoutId, String category) {
        super(screen, id, layoutId);
        this.category = category;
    }

    private boolean eggs() {
        return category.equals("EXOTICS");
    }

    /**
     * Returns an empty list while no catalog is cached. Otherwise it keeps the catalog's order and
     * returns an unmodifiable list from toList.
     */
    private List<StoreCatalogPacket.Option> options() {
        StoreCatalogPacket catalog = StoreCache.catalog();
        if (catalog == null) return List.of();
        return catalog.options().stream().filter(o -> o.category().equals(category)).toList();
    }

    /**
     * Matches memory.selected ignoring case, so "gold" finds an option with id "GOLD". When
     * nothing matches it falls back to the first option, and it returns null only when the
     * category has no options.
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
        preview = ui.find("square", Button.class);

        // Controls this page does not use are hidden, since the layout is shared with other store
        // pages.
        ui.find("square2", Button.class).visible(false);
        ui.find("tabs", Tabs.class).visible(false);
        ui.find("search", SearchField.class).visible(false);
        ui.find("back", Link.class).visible(false);

        main.label(class_2561.method_43471("store.button.purchase")).colour("green");
        // selected() is resolved at click time, so the purchase follows the latest catalog and
        // selection. It is null when the category has no options.
        main.onClick(c -> screen.purchase(selected()));

        // the square button previews the selected option's crate
        preview.icon(GtsUi.icon(ui, "search"))
                .tooltip(class_2561.method_43471(eggs() ? "store.keys.preview_egg" : "store.keys.preview_crate"));
        // Does nothing when there is no option to preview.
        preview.onClick(c -> {
            StoreCatalogPacket.Option o = selected();
            if (o != null) screen.crate(o.crate());
        });

        // Selecting a card stores its id, then runs a full refresh so the pane shows the new
        // option.
        grid.onSelect((StoreCatalogPacket.Option o) -> {
            memory.selected = o.id();
            refresh();
        });
        // Activating a card purchases that card's option directly, whatever is currently selected.
        grid.onActivate(screen::purchase);

        // Retry reloads only the "store" data, the same key that drives the retry link and the
        // load text.
        ui.find("retry", Link.class).onClick(c -> retry("store", ""));
    }

    @Override
    protected void request() {
        // Three data sets are asked for, but only the "store" state feeds the load text and the
        // retry link in this page.
        ask("store", "");
        ask("wallet", "");
        ask("crates", "");
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCatalogPacket catalog = StoreCache.catalog();
        List<StoreCatalogPacket.Option> options = options();
        StoreCatalogPacket.Option selected = selected();
        // Writes a fallback choice back, so memory holds an existing id whenever options exist and
        // grid.select can highlight it.
        if (selected != null) memory.selected = selected.id();

        // Cards are keyed by option id and filled by card() with the same catalog snapshot.
        grid.items(options, StoreCatalogPacket.Option::id, (card, o) -> card(card, catalog, o));
        grid.select(memory.selected);

        class_2561 info = loadText("store", "");
        int most = options.stream().mapToInt(StoreCatalogPacket.Option::maxQuantity).max().orElse(1);
        // Exactly one option picks the ".one" key; any other count, including zero, picks the
        // plural key. The count is passed as the argument.
        header(ui, info, category, class_2561.method_43469(eggs()
                ? options.size() == 1 ? "store.eggs.count.one" : "store.eggs.count"
                : options.size() == 1 ? "store.keys.count.one" : "store.keys.count", options.size()));

        // The retry link shows only while the "store" load state is FAILED.
        ui.find("retry", Link.class).visible(StoreNet.state("store", "") == LoadState.FAILED);

        Label empty = ui.find("empty", Label.class);
        // The empty message shows only when loadText gives null and the category has no options.
        empty.visible(info == null && options.isEmpty());
        empty.text(class_2561.method_43471("store.empty.keys"));

        screen.crumb(class_2561.method_43471(eggs() ? "store.nav.eggs" : "store.nav.keys"), null);

        // The pane is rebuilt last, from the same catalog and selection as the grid.
        showPane(ui, catalog, selected);
    }

    private void card(Card card, StoreCatalogPacket catalog, StoreCatalogPacket.Option o) {
        card.state(CardState.IDLE);
        // The art name depends on the egg flag, so the same card value can resolve to different
        // art for eggs and crates.
        String art = StoreUi.artName(o.card(), eggs());
        card.find("art", Icon.class).src(StoreUi.card(art));

        // the item icon stands in when the option has no card art
        ItemView icon = card.find("key-icon", ItemView.class);
        // Visibility is tested on the option's own card value, not on the art name passed to the
        // art icon.
        icon.visible(StoreUi.card(o.card()).isNone());
        icon.stack(o.icon());

        card.find("name", Label.class).text(StoreFormat.name(o.name()));

        // Marks the card with how many of this option's crate the screen reports as held.
        StoreUi.held(card, screen.held(o.crate()));
        // the price strip scales differently for eggs and crates
        if (eggs()) {
            // Egg strips scale by 2 and crate strips by 1.5. Both show the full price against the
            // total for a quantity of 1.
            StoreUi.strip(card, art, 2f,
                    StoreFormat.price(o.fullPrice(), PurchaseDialog.total(catalog, o, 1), 0x343267, 0x8A88B8),
                    null);
        } else {
            StoreUi.strip(card, art, 1.5f,
                    StoreFormat.price(o.fullPrice(), PurchaseDialog.total(catalog, o, 1), 0x343267, 0x8A88B8),
                    null);
        }
    }

    /**
     * With no option, the pane, the purchase button and the preview button are all hidden, but the
     * footer is still refreshed.
     */
    private void showPane(Ui ui, StoreCatalogPacket catalog, StoreCatalogPacket.Option o) {
        if (o == null) {
            StoreUi.pane(ui, null);
            main.visible(false);
            preview.visible(false);
            footer();
            return;
        }

        // reserve takes the largest line count over all options in the category. For options with
        // 1, 3 and 2 lines it reserves 3, so the pane's height stays the same as the selection
        // changes.
        StoreUi.pane(ui, new StoreUi.Pane()
                .art(StoreUi.card(o.card()))
                .large()
                .item(o.icon())
                .name(StoreFormat.name(o.name()))
                // the bulk heading shows only when the option has tiers
                .heading(PurchaseDialog.tiers(catalog, o).isEmpty() ? null
                        : class_2561.method_43471("store.pane.bulk_heading"))
                .lines(lines(catalog, o))
                // reserve as many lines as the longest option needs
                .reserve(options().stream().mapToInt(x -> lines(catalog, x).size()).max().orElse(0)));
        main.visible(true);
        // Preview shows only when the screen can find a crate entry for the option's crate.
        preview.visible(screen.crateEntry(o.crate()) != null);
        footer();
    }

    /**
     * Builds one price-per-item line, then one line per bulk tier the option allows.
     */
    private static List<StoreUi.Line> lines(StoreCatalogPacket catalog, StoreCatalogPacket.Option o) {
        List<StoreUi.Line> lines = new ArrayList<>();
        lines.add(StoreUi.Line.of("store.pane.each",
                StoreFormat.price(o.fullPrice(), PurchaseDialog.total(catalog, o, 1), 0xFFFFFF)));

        for (StoreCatalogPacket.Tier tier : PurchaseDialog.tiers(catalog, o)) {
            // Tiers above the option's maxQuantity are skipped. With maxQuantity 10 and tiers of
            // 5, 10 and 25, only 5 and 10 get lines.
            if (tier.quantity() > o.maxQuantity()) continue;

            // with a tag texture the discount is drawn by the tag, otherwise
            // it is written in the text
            TextureRef tag = StoreUi.offTag(tier.discount());
            class_2561 row = tag.isNone()
                    ? class_2561.method_43469("store.pane.bulk", tier.quantity(), StoreFormat.off(tier.discount()))
                    : class_2561.method_43469("store.pane.bulk_tagged", tier.quantity());
            // Each tier line shows the total for that tier's whole quantity, and carries the tag
            // texture, which may be none.
            lines.add(new StoreUi.Line(row,
                    StoreFormat.bits(PurchaseDialog.total(catalog, o, tier.quantity()), 0xFFFFFF))
                    .tag(tag));
        }
        return lines;
    }
}
