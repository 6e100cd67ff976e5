/*
 * Client-side store page that lists every crate the screen accepts as a card grid, with an info
 * pane and action buttons for one selected crate. bindPage looks up the widgets and wires the
 * handlers once; refresh and showPane dereference those fields, so bindPage must run before them.
 * request asks the network layer for crates, wallet, store and selected-crate data, and refresh
 * rebuilds the grid, labels and pane from StoreCache. The selection lives in memory.selected,
 * which grid callbacks, refresh and the button handlers all read or write.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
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
import net.quarovo.apexintegration.packets.store.StoreCratesPacket;

/** The "all" nav entry: every listed crate as a grid, with the selected crate's info pane. */
@Environment(EnvType.CLIENT)
public final class AllCratesPage extends StorePage {

    /**
     * Icons for the two square pane buttons: the trophy button and the buy button.
     */
    static final TextureRef TROPHY = TextureRef.parse("items:textures/gui/trophy.png", null);
    static final TextureRef BUY = TextureRef.parse("items:textures/icons_2/shopping_cart.png", null);

    /**
     * Assigned in bindPage from the page's Ui tree and reused by every later refresh.
     */
    private CardGrid grid;
    private Button main, buy, trophy;

    public AllCratesPage(StoreScreen screen) {
        super(screen, "crates", "store/cards#crates");
    }

    @Override
    public boolean crates() {
        return true;
    }

    @Override
    public String nav() {
        return "all";
    }

    /**
     * Returns an empty list while no crate packet is cached; otherwise it keeps, in packet order,
     * only the crates that screen.listed accepts.
     */
    private List<StoreCratesPacket.Crate> shown() {
        StoreCratesPacket crates = StoreCache.crates();
        return crates == null ? List.of() : crates.crates().stream().filter(screen::listed).toList();
    }

    /**
     * Matches memory.selected case-insensitively, so "GOLD" selects id "gold". If nothing matches,
     * it falls back to the first shown crate, and it returns null only when the list is empty.
     */
    private StoreCratesPacket.Crate selected(List<StoreCratesPacket.Crate> shown) {
        for (StoreCratesPacket.Crate crate : shown) {
            if (crate.id().equalsIgnoreCase(memory.selected)) return crate;
        }
        return shown.isEmpty() ? null : shown.getFirst();
    }

    @Override
    protected void bindPage(Ui ui) {
        grid = ui.find("grid", CardGrid.class);
        main = ui.find("main", Button.class);
        // The "square2" button buys keys and the "square" button shows the leaderboard.
        buy = ui.find("square2", Button.class);
        trophy = ui.find("square", Button.class);
        ui.find("tabs", Tabs.class).visible(false);
        ui.find("back", Link.class).visible(false);
        ui.find("search", SearchField.class).visible(false);
        buy.icon(BUY).tooltip(class_2561.method_43471("store.crate.buy_tip"));
        trophy.icon(TROPHY);

        // Opens the crate when the held count is positive, otherwise starts a purchase of its key
        // option. The selection is re-resolved at click time so the click acts on the current
        // cache.
        main.onClick(click -> {
            StoreCratesPacket.Crate crate = selected(shown());
            if (crate == null) return;
            if (screen.held(crate.id()) > 0) screen.open(crate.id(), main);
            else screen.purchase(screen.keyOption(crate.id()));
        });
        buy.onClick(click -> {
            StoreCratesPacket.Crate crate = selected(shown());
            if (crate != null) screen.purchase(screen.keyOption(crate.id()));
        });

        // Storing the id before refresh lets the pane and buttons follow the clicked card.
        // Activating a card navigates to that crate's own page instead.
        grid.onSelect((StoreCratesPacket.Crate crate) -> {
            memory.selected = crate.id();
            refresh();
        });
        grid.onActivate((StoreCratesPacket.Crate crate) -> screen.crate(crate.id()));

        ui.find("retry", Link.class).onClick(click -> retry("crates", ""));
    }

    @Override
    protected void request() {
        ask("crates", "");
        ask("wallet", "");
        ask("store", "");
        // The per-crate request depends on already cached crates, so on a first load with an empty
        // cache only the three list requests go out.
        StoreCratesPacket.Crate crate = selected(shown());
        if (crate != null) ask("crate", crate.id());
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        var catalog = StoreCache.catalog();

        List<StoreCratesPacket.Crate> shown = shown();
        StoreCratesPacket.Crate pick = selected(shown);
        // Writing the fallback back keeps memory.selected on a shown crate, so grid.select
        // highlights it after the old pick was filtered out.
        if (pick != null) memory.selected = pick.id();
        grid.items(shown, StoreCratesPacket.Crate::id, (card, crate) -> card(card, catalog, crate));
        grid.select(memory.selected);

        // A non-null load text replaces the count. Otherwise a count of 1 uses the singular key,
        // and 0 or 3 use the plural key.
        class_2561 error = loadText("crates", "");
        ui.find("info-text", Label.class).text(error != null ? error
                : class_2561.method_43469(shown.size() == 1 ? "store.crates.count.one" : "store.crates.count", shown.size()));
        ui.find("retry", Link.class).visible(StoreNet.state("crates", "") == LoadState.FAILED);
        Label empty = ui.find("empty", Label.class);
        // The empty notice shows only when loading has no error and no crate passed the filter.
        empty.visible(error == null && shown.isEmpty());
        empty.text(class_2561.method_43471("store.empty.crates"));

        screen.crumb(null, null);
        showPane(ui, catalog, pick);
    }

    /**
     * Fills one grid card. The key item is shown only when the crate's own card texture resolves
     * to none.
     */
    private void card(Card card, StoreCatalogPacket catalog, StoreCratesPacket.Crate crate) {
        String image = StoreUi.artName(crate.card(), crate.group().equals("eggs"));
        card.state(CardState.IDLE);
        card.find("art", Icon.class).src(StoreUi.card(image));
        ItemView key = card.find("key-icon", ItemView.class);
        key.visible(StoreUi.card(crate.card()).isNone());
        key.stack(crate.key());
        // Strips a trailing " crate" or " egg" in any case, and the remaining length is the limit
        // for the formatted name. For example, "Gold Crate" becomes "Gold", so the name is cut to
        // 4.
        String shown = crate.name().getString().replaceAll("(?i) (crate|egg)$", "");
        card.find("name", Label.class).text(
                StoreFormat.cut(StoreFormat.name(crate.name()), shown.length()));
        var option = screen.keyOption(crate.id());
        StoreUi.held(card, screen.held(crate.id()));
        // The strip shows the total for one key, or a not-sold text when the crate has no key
        // option.
        StoreUi.strip(card, image, 1.5f,
                option == null ? class_2561.method_43471("store.crates.not_sold").method_54663(0x343267)
                        : StoreFormat.bits(PurchaseDialog.total(catalog, option, 1), 0x343267),
                null);
    }

    private void showPane(Ui ui, StoreCatalogPacket catalog, StoreCratesPacket.Crate crate) {
        // With no crate, the pane is cleared and all three buttons are hidden, but the footer is
        // still updated.
        if (crate == null) {
            StoreUi.pane(ui, null);
            main.visible(false);
            buy.visible(false);
            trophy.visible(false);
            footer();
            return;
        }
        StoreUi.pane(ui, cratePane(screen, catalog, crate));
        var option = screen.keyOption(crate.id());
        CratePage.mainButton(screen, main, crate, option);
        // Extra buying shows only when a key is sold and some are held, because with none held the
        // main button already purchases.
        buy.visible(option != null && screen.held(crate.id()) > 0);
        CratePage.leaderboard(screen, trophy, crate);
        footer();
    }

    /** The crate info pane: art, key item, name, rolls and store price. */
    static StoreUi.Pane cratePane(StoreScreen screen, StoreCatalogPacket catalog, StoreCratesPacket.Crate crate) {
        List<StoreUi.Line> lines = new ArrayList<>();
        // Rolls are clamped to at least 1, so 0 or a negative value displays as "1".
        lines.add(StoreUi.Line.of("store.pane.rolls", class_2561.method_43470(String.valueOf(Math.max(1, crate.rolls())))));
        lines.add(storePrice(screen, catalog, crate));
        return new StoreUi.Pane().art(StoreUi.card(crate.card())).large().item(crate.key())
                .name(StoreFormat.name(crate.name())).lines(lines);
    }

    /**
     * Gives the full price next to the one-unit total, or a not-sold text in a different colour
     * when no key option exists.
     */
    static StoreUi.Line storePrice(StoreScreen screen, StoreCatalogPacket catalog, StoreCratesPacket.Crate crate) {
        var option = screen.keyOption(crate.id());
        return StoreUi.Line.of("store.pane.store_price",
                option == null ? class_2561.method_43471("store.crates.not_sold").method_54663(0x8FB3D9)
                        : StoreFormat.price(option.fullPrice(), PurchaseDialog.total(catalog, option, 1), 0xFFFFFF));
    }
}
