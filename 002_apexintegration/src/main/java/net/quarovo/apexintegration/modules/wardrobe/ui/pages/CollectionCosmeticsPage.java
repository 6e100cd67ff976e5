/*
 * Lists every cosmetic of one sub-collection, found by main and sub id in the cached collections
 * data for the screen's target. open() picks the collection before the page is shown. Each time
 * the data is needed, main() and sub() look it up again. The cosmetic keys of the sub decide which
 * catalogues and states request() asks for, and which items the grid lists. The grid mixes types,
 * has no tabs and sorts by type unless the user picks another sort.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeSort;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCollectionsPacket;

/** All cosmetics within one sub-collection, sorted by type by default - reusing the catalogue list. */
@Environment(EnvType.CLIENT)
public final class CollectionCosmeticsPage extends ListPage {

    /**
     * Set only by open(). The records are looked up again from the cache on each use, so newly
     * arrived data is picked up without any reset.
     */
    private String mainId = "", subId = "";

    public CollectionCosmeticsPage(WardrobeScreen screen) {
        super(screen, "collection-cosmetics", "wardrobe/list");
    }

    /**
     * Clears the tab, type filter, search and selection so that a previous collection's filters
     * can't hide this one's items. Sort, show, favourites and reversed stay as they were.
     */
    public void open(String mainId, String subId) {
        this.mainId = mainId;
        this.subId = subId;
        memory.tab = "all";
        memory.type = "all";
        memory.search = "";
        memory.selected = null;
    }

    @Override public String nav() { return "collections"; }

    private WardrobeCollectionsPacket.Main main() {
        var data = WardrobeCache.collections(screen.target);
        for (var main : data == null ? List.<WardrobeCollectionsPacket.Main>of() : data.mains()) {
            if (main.id().equals(mainId)) return main;
        }
        return null;
    }

    private WardrobeCollectionsPacket.Sub sub() {
        var main = main();
        for (var sub : main == null ? List.<WardrobeCollectionsPacket.Sub>of() : main.subs()) {
            if (sub.id().equals(subId)) return sub;
        }
        return null;
    }

    /** Types present in this sub-collection - the catalogues the data must be loaded from. */
    private Set<WardrobeType> types() {
        // An EnumSet keeps the types in declaration order, which idleView() relies on when it
        // takes the first one.
        var out = EnumSet.noneOf(WardrobeType.class);
        var sub = sub();
        for (var key : sub == null ? List.<String>of() : sub.cosmeticKeys()) {
            // Takes the part of the key before the first colon. A key with no colon gives an empty
            // prefix, and only prefixes that of() turns into a type are kept.
            var type = WardrobeType.of(key.substring(0, Math.max(0, key.indexOf(':'))));
            if (type != null) out.add(type);
        }
        return out;
    }

    @Override protected void request() {
        ask("collections", null);
        for (var type : types()) {
            ask("catalog", type);
            ask("state", type);
        }
        // A selected wearable also needs the worn states, and the catalogues of any worn type
        // that has something equipped.
        if (selected() == null || !selected().type().wearable()) return;
        // The worn state must already be cached before its catalogue is asked for. So one pass may
        // fetch only the state, and a later request() fetches the catalogue.
        for (var worn : List.of(
                WardrobeType.HEADWEAR, WardrobeType.BODYWEAR, WardrobeType.HELD_ITEMS)) {
            ask("state", worn);
            var state = WardrobeCache.state(screen.target, worn);
            if (state != null && !state.packet.equipped().isEmpty()) ask("catalog", worn);
        }
    }

    @Override protected List<WardrobeCache.Item> items() {
        var out = new ArrayList<WardrobeCache.Item>();
        var sub = sub();
        for (var key : sub == null ? List.<String>of() : sub.cosmeticKeys()) {
            // Keys the cache can't resolve yet are left out, so the grid may be short until the
            // catalogues load.
            var item = WardrobeCache.item(key);
            if (item != null) out.add(item);
        }
        return out;
    }

    @Override protected List<Tabs.Tab> tabs() { return List.of(); }

    @Override protected boolean inTab(WardrobeCache.Item item) { return true; }

    @Override protected boolean mixed() { return true; }

    @Override protected WardrobeSort defaultSort() { return WardrobeSort.TYPE; }

    @Override protected TypeView idleView() {
        var types = types();
        // With no types known, for instance before the collections arrive, the pane falls back to
        // the headwear view.
        return screen.view(types.isEmpty() ? WardrobeType.HEADWEAR : types.iterator().next());
    }

    @Override protected class_2561 info() {
        var sub = sub();
        // Shows the owned and total counts of the sub, or empty text until the sub is found.
        return sub == null ? class_2561.method_43473()
                : class_2561.method_43469("wardrobe.info",
                        sub.owned(), sub.total());
    }

    @Override protected class_2561 crumb() {
        var sub = sub();
        // Builds "/  Collections  /  <sub name>", with the last part empty while the sub is
        // missing.
        return class_2561.method_43470("/  ").method_10852(
                class_2561.method_43471("wardrobe.nav.collections"))
                .method_27693("  /  ").method_27693(sub == null ? "" : sub.name().getString());
    }

    @Override protected void picked(WardrobeCache.Item item) {
        super.picked(item);
        request();   // a newly selected item must bring its wearables lists in
    }

    @Override protected void refresh() {
        super.refresh();
        var main = main();
        var back = ui().find("back", Link.class);
        // Runs after the base refresh, so these settings replace whatever it left on the back link
        // and the tabs label.
        back.visible(true);
        ui().find("tabs-label", Label.class).text("").visible(true);
        back.text(class_2561.method_43469(
                "wardrobe.collections.back", main == null ? "" : main.name().getString()));
        back.onClick(click -> screen.go("collections"));
    }
}
