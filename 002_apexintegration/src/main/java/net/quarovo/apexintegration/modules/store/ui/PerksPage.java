/*
 * Shows the perks of one rank, chosen through a tab strip that holds one tab per rank, grouped
 * under headings. The rank list, the picked rank, its name, its pane and the upgrade button all
 * come from RanksPage helpers. The chosen tab is stored in memory.tab and copied to the ranks
 * page's selection, so both pages show the same rank. Every refresh rebuilds the tabs and perk
 * groups from scratch.
 */
package net.quarovo.apexintegration.modules.store.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;

@Environment(EnvType.CLIENT)
public final class PerksPage extends StorePage {

    // perk group headings, indexed by Perk.group()
    private static final String[] GROUPS = {"store.perks.commands", "store.perks.perks", "store.perks.kit"};

    private Button main;

    public PerksPage(StoreScreen screen) {
        super(screen, "perks", "store/cards#perks");
    }

    // this page sits under the ranks section
    @Override public String nav() { return "ranks"; }
    @Override public String parent() { return "ranks"; }

    @Override
    protected void bindPage(Ui ui) {
        main = ui.find("main", Button.class);

        ui.find("square", Button.class).visible(false);
        ui.find("square2", Button.class).visible(false);
        ui.find("search", SearchField.class).visible(false);
        ui.find("back", Link.class).visible(false);

        // The rank is resolved from memory.tab at click time. RanksPage.picked decides which rank
        // is used when the tab matches none.
        main.onClick(c -> screen.purchase(RanksPage.picked(memory.tab)));

        // each tab is a rank; picking one switches the shown rank
        ui.find("tabs", Tabs.class).onChange(id -> {
            // Stores the tab first, so the refresh below picks the new rank.
            memory.tab = id;
            // keep the ranks page selection in step
            screen.memory("ranks").selected = id;
            refresh();
        });
    }

    @Override
    protected void request() {
        // Only the store data is needed, since ranks and perks come from the cached catalog.
        ask("store", "");
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        StoreCatalogPacket catalog = StoreCache.catalog();
        List<StoreCatalogPacket.Option> ranks = RanksPage.ranks();
        StoreCatalogPacket.Option rank = RanksPage.picked(memory.tab);
        // Writes back the rank actually picked, so memory.tab names an existing rank.
        if (rank != null) memory.tab = rank.id();

        List<Tabs.Tab> tabs = new ArrayList<>();
        // Tab ids are the rank option ids, which is what picked and the ranks page selection
        // expect.
        for (StoreCatalogPacket.Option o : ranks) tabs.add(new Tabs.Tab(o.id(), RanksPage.rankName(o)));
        Tabs strip = ui.find("tabs", Tabs.class);
        strip.set(tabs);
        // keep the picked rank's tab active
        if (rank != null) strip.active(rank.id());

        Column groups = ui.find("perk-groups", Column.class);
        // Clearing first keeps repeated refreshes from stacking duplicate groups.
        groups.clear();
        if (rank != null) {
            // groups without perks are skipped
            for (int group = 0; group < GROUPS.length; group++) {
                // The loop counter changes, so an effectively final copy is needed for the filter
                // lambda.
                final int index = group;
                List<StoreCatalogPacket.Perk> perks = rank.perks().stream()
                        .filter(p -> p.group() == index).toList();
                if (perks.isEmpty()) continue;

                // Each group is expanded fresh from the "store-perk-group" template and filled
                // with rows before it is added.
                Widget section = ui.expand("store-perk-group", Map.of());
                Ui.findIn(section, "group-name", Label.class).text(class_2561.method_43471(GROUPS[group]));

                Column rows = Ui.findIn(section, "group-rows", Column.class);
                for (int i = 0; i < perks.size(); i++) {
                    Widget row = ui.expand("store-perk-row", Map.of());
                    // every other row gets a stripe
                    Ui.findIn(row, "stripe", Widget.class).visible(i % 2 == 1);
                    Ui.findIn(row, "text", Label.class).text(class_2561.method_43470(perks.get(i).text().getString()));
                    Ui.findIn(row, "command", Label.class).text(class_2561.method_43470(perks.get(i).command()));
                    rows.add(row);
                }
                groups.add(section);
            }
        }
        // Marked dirty even when no rank is picked, so a cleared column is laid out again.
        groups.markDirty();

        class_2561 info = loadText("store", "");
        // The info row shows only when loadText returns text; otherwise its label is set to empty.
        ui.find("info-row", Widget.class).visible(info != null);
        ui.find("info-text", Label.class).text(info == null ? class_2561.method_43473() : info);
        // Retry and the empty message are always hidden on this page.
        ui.find("retry", Link.class).visible(false);
        ui.find("empty", Label.class).visible(false);

        // The second crumb part names the rank and is left null when none is picked.
        screen.crumb(class_2561.method_43471("store.nav.ranks"),
                rank == null ? null : class_2561.method_43469("store.perks.crumb", RanksPage.rankName(rank)));

        StoreUi.pane(ui, rank == null ? null : RanksPage.rankPane(catalog, rank));
        // RanksPage.upgrade sets up the purchase button for the picked rank, which may be null.
        RanksPage.upgrade(main, rank);
        footer();
    }
}
