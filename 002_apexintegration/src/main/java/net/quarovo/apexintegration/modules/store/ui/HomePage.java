/*
 * Builds the store landing page: six banner areas that open store sections, a rotating bundle
 * showcase, a purchase button that opens the bits page and a supporters button. bindPage attaches
 * handlers once; refresh redraws the breadcrumb, showcase and supporters tooltip from StoreCache.
 * The id chosen by each showcase pass is kept in a field so the click handler knows which bundle
 * to open. That handler primes the bundles page memory so BundlesPage selects the bundle and
 * brings it into view.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreCratePacket;

/** The store landing: section banners, a bundle showcase and the footer. */
@Environment(EnvType.CLIENT)
public final class HomePage extends StorePage {
    /**
     * Length of each showcase slot; the value used to pick a bundle is divided by it.
     */
    static final long SHOWCASE_MILLIS = 4000L;

    private Button main;
    private Button supporters;
    /**
     * Id of the bundle shown by the last refresh, or empty when none; the showcase click reads it.
     */
    private String showcased = "";

    public HomePage(StoreScreen screen) {
        super(screen, "home", "store/home");
    }

    @Override
    protected void bindPage(Ui ui) {
        banner(ui, "b-boosters", "boosters");
        banner(ui, "b-ranks", "ranks");
        banner(ui, "b-eggs", "eggs");
        banner(ui, "b-keys", "keys");
        banner(ui, "b-misc", "misc");
        banner(ui, "b-bits", "bits");

        ui.find("showcase", ClickArea.class).onClick(c -> {
            // Open the showcased bundle in the Bundles grid, or the ranks page when nothing is showcased.
            if (showcased.isEmpty()) { screen.show("ranks"); return; }
            // The filters are reset so the bundle is in the visible list; reveal asks BundlesPage
            // to bring it into view once.
            StoreScreen.Memory memory = screen.memory("bundles");
            memory.tab = "all";
            memory.search = "";
            memory.selected = showcased;
            memory.reveal = true;
            screen.show("bundles");
        });

        main = ui.find("main", Button.class);
        // The shared "square" slot becomes the supporters button.
        supporters = ui.find("square", Button.class);
        ui.find("square2", Button.class).visible(false);

        main.label(class_2561.method_43471("store.button.purchase_bits")).colour("green");
        main.onClick(c -> screen.show("bits"));
        supporters.icon(AllCratesPage.TROPHY);
    }

    private void banner(Ui ui, String id, String page) {
        // Each banner area just switches the screen to its section page.
        ui.find(id, ClickArea.class).onClick(c -> screen.show(page));
    }

    @Override
    protected void request() {
        // The wallet is requested alongside the catalogue.
        ask("store", "");
        ask("wallet", "");
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCatalogPacket catalog = StoreCache.catalog();
        // Null parts give the landing page no breadcrumb trail.
        screen.crumb(null, null);

        showcase(ui, catalog);

        main.visible(true);
        // The supporters button appears only when the catalogue lists supporter names.
        boolean board = catalog != null && !catalog.supporters().isEmpty();
        supporters.visible(board);
        List<StoreCratePacket.Leader> leaders = new ArrayList<>();
        // Each supporter becomes a leaderboard entry with score 0, in catalogue order.
        if (board) for (String name : catalog.supporters()) leaders.add(new StoreCratePacket.Leader(name, 0));
        // Supporters are shown with the shared leaderboard card.
        supporters.tooltipCard(!board ? null : PlacesPopup.card(ui,
                class_2561.method_43471("store.supporters.title"), class_2561.method_43471("store.supporters.sub"), leaders, 0, 0, false));

        footer();
    }

    /** Shows one bundle at a time, switching every SHOWCASE_MILLIS. */
    private void showcase(Ui ui, StoreCatalogPacket catalog) {
        List<StoreCatalogPacket.Option> bundles = options(catalog, "BUNDLES");
        // Prefer bundles with an unowned piece; fall back to all bundles.
        List<StoreCatalogPacket.Option> wanted = bundles.stream().filter(o -> o.pieces().stream().anyMatch(p -> !p.owned())).toList();
        // pool is empty only when there are no bundles at all, since an empty wanted list falls
        // back to bundles.
        List<StoreCatalogPacket.Option> pool = wanted.isEmpty() ? bundles : wanted;

        PlayerPreview model = ui.find("showcase-model", PlayerPreview.class);
        Label name = ui.find("showcase-name", Label.class);
        Label line = ui.find("showcase-line", Label.class);
        ClickArea link = ui.find("showcase", ClickArea.class);

        if (pool.isEmpty()) {
            // No bundles at all: show the player's name and current rank.
            showcased = "";
            StoreCatalogPacket.Option rank = currentRank(catalog);
            // Clears the model so no bundle outfit stays on it.
            model.head(null).body(null).held(null);
            class_310 minecraft = class_310.method_1551();
            // An empty name is shown when there is no player.
            name.text(minecraft.field_1724 == null ? class_2561.method_43473() : minecraft.field_1724.method_5477());
            line.text(rank == null ? class_2561.method_43471("store.home.no_rank") : RanksPage.rankName(rank));
            link.tooltip((class_2561) null);
            return;
        }

        // The value from class_156.method_658 divided by SHOWCASE_MILLIS picks the bundle, so the
        // pick changes only on a refresh. With 10000 and 3 bundles: 10000 / 4000 = 2, and 2 % 3 =
        // 2, the third bundle.
        StoreCatalogPacket.Option bundle = pool.get((int) ((class_156.method_658() / SHOWCASE_MILLIS) % pool.size()));
        showcased = bundle.id();
        StoreUi.dress(model, bundle.pieces());
        name.text(StoreFormat.name(bundle.name()));
        // The count covers all bundles, not just the pool.
        line.text(class_2561.method_43469(bundles.size() == 1 ? "store.home.bundle" : "store.home.bundles", StoreFormat.full(bundles.size())));
        // The tooltip matches the bundle card's: the name, then a padlock line per piece.
        link.tooltip(() -> {
            var lines = new ArrayList<class_2561>();
            lines.add(bundle.name());
            for (StoreCatalogPacket.Piece piece : bundle.pieces())
                lines.add(class_2561.method_43473().method_10852(BundlesPage.lock(piece)).method_27693(" ").method_10852(StoreFormat.piece(bundle.name(), piece.name())));
            return lines;
        });
    }

    private static List<StoreCatalogPacket.Option> options(StoreCatalogPacket catalog, String category) {
        // Matches the category exactly; empty when no catalogue is cached.
        return catalog == null ? List.of() : catalog.options().stream().filter(o -> o.category().equals(category)).toList();
    }

    /** The rank option the store reports as current. */
    private static StoreCatalogPacket.Option currentRank(StoreCatalogPacket catalog) {
        // Returns the first rank marked current, or null when none is marked or no catalogue is
        // cached.
        for (StoreCatalogPacket.Option option : options(catalog, "RANKS"))
            if (option.current()) return option;
        return null;
    }
}
