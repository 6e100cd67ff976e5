/*
 * Lists the cosmetics of a single collections sub on top of ListPage. open stores which main and
 * sub to show and resets the list memory. items resolves the sub's cosmetic keys through the
 * cache. request fetches collections plus catalog and state for each type named in those keys.
 * Tabs and tab filtering are disabled, the sort chip is hidden, and refresh turns the back link
 * toward the collections page.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCollectionsPacket;

/** One collections sub-box as a cosmetic list: the sub's cosmetic entries from every type it contains, no tabs or sort, back returns to the collections page. */
@Environment(EnvType.CLIENT)
public final class CollectionCosmeticsPage extends ListPage {
    /**
     * Stay empty until open runs, so main() and sub() return null and the list is empty until
     * then.
     */
    private String mainId = "";
    private String subId = "";

    public CollectionCosmeticsPage(WardrobeScreen screen) {
        super(screen, "collection-cosmetics", "wardrobe/list");
    }

    /**
     * Resets the tab to "all", clears the search and drops the selection, so each opened sub
     * starts fresh.
     */
    public void open(String mainId, String subId) {
        this.mainId = mainId;
        this.subId = subId;
        memory.tab = "all";
        memory.search = "";
        memory.selected = null;
    }

    @Override
    public String nav() {
        return "collections";
    }

    private WardrobeCollectionsPacket.Main main() {
        WardrobeCollectionsPacket data = WardrobeCache.collections(screen.target);
        if (data != null) for (WardrobeCollectionsPacket.Main main : data.mains()) if (main.id().equals(mainId)) return main;
        return null;
    }

    private WardrobeCollectionsPacket.Sub sub() {
        WardrobeCollectionsPacket.Main main = main();
        if (main != null) for (WardrobeCollectionsPacket.Sub sub : main.subs()) if (sub.id().equals(subId)) return sub;
        return null;
    }

    /**
     * The type is the key's text before its first ':', e.g. "headwear:cap" gives "headwear". A key
     * without ':' gives an empty prefix through max(0, -1). Null lookups are skipped, and the
     * EnumSet iterates in enum order.
     */
    private Set<WardrobeType> types() {
        Set<WardrobeType> found = EnumSet.noneOf(WardrobeType.class);
        WardrobeCollectionsPacket.Sub sub = sub();
        for (String entry : sub == null ? List.<String>of() : sub.cosmeticKeys()) {
            WardrobeType type = WardrobeType.of(entry.substring(0, Math.max(0, entry.indexOf(':'))));
            if (type != null) found.add(type);
        }
        return found;
    }

    /**
     * For a wearable selection it also asks for the state of three types. It asks for their
     * catalog only once a cached state shows something equipped, so the catalog follows on a later
     * call once state is cached.
     */
    @Override
    protected void request() {
        ask("collections", null);
        for (WardrobeType type : types()) {
            ask("catalog", type);
            ask("state", type);
        }
        WardrobeCache.Item selected = selected();
        if (selected != null && selected.type().wearable()) {
            for (WardrobeType about : List.of(WardrobeType.HEADWEAR, WardrobeType.BODYWEAR, WardrobeType.HELD_ITEMS)) {
                ask("state", about);
                WardrobeCache.TypeState state = WardrobeCache.state(screen.target, about);
                if (state != null && !state.packet.equipped().isEmpty()) ask("catalog", about);
            }
        }
    }

    /**
     * Keeps the sub's key order and skips keys the cache cannot resolve yet.
     */
    @Override
    protected List<WardrobeCache.Item> items() {
        List<WardrobeCache.Item> out = new ArrayList<>();
        WardrobeCollectionsPacket.Sub sub = sub();
        for (String key : sub == null ? List.<String>of() : sub.cosmeticKeys()) {
            WardrobeCache.Item entry = WardrobeCache.item(key);
            if (entry != null) out.add(entry);
        }
        return out;
    }

    @Override
    protected List<Tabs.Tab> tabs() { return List.of(); }

    @Override
    protected boolean inTab(WardrobeCache.Item item) { return true; }

    @Override
    protected boolean mixed() { return true; }

    /**
     * Uses the first contained type in enum order, or HEADWEAR when none resolve.
     */
    @Override
    protected TypeView idleView() {
        Set<WardrobeType> types = types();
        return screen.view(types.isEmpty() ? WardrobeType.HEADWEAR : types.iterator().next());
    }

    @Override
    protected class_2561 info() {
        WardrobeCollectionsPacket.Sub sub = sub();
        return sub == null ? class_2561.method_43473() : class_2561.method_43469("wardrobe.info", sub.owned(), sub.total());
    }

    @Override
    protected class_2561 crumb() {
        WardrobeCollectionsPacket.Sub sub = sub();
        return class_2561.method_43470("/  ").method_10852(class_2561.method_43471("wardrobe.nav.collections"))
                .method_27693("  /  ").method_27693(sub == null ? "" : sub.name().getString());
    }

    @Override
    protected void picked(WardrobeCache.Item item) {
        // Requesting again after a pick lets a wearable selection trigger the extra state and
        // catalog fetches.
        super.picked(item);
        request();
    }

    @Override
    protected void refresh() {
        // Runs after ListPage's refresh so these settings override its back link and tabs label.
        super.refresh();
        WardrobeCollectionsPacket.Main main = main();
        var back = ui().find("back", Link.class);
        back.visible(true);
        ui().find("tabs-label", Label.class).text("").visible(true);
        back.text(class_2561.method_43469("wardrobe.collections.back", main == null ? "" : main.name().getString()));
        // Back always goes to the collections page, which still holds its own tab and selection.
        back.onClick(click -> screen.go("collections"));
    }

    @Override
    protected void bind(Ui ui) {
        super.bind(ui);
        // Hidden after super.bind, so ListPage's binding cannot show it again.
        ui.find("sort", CycleChip.class).visible(false);
    }
}
