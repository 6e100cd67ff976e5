/*
 * Shows, in one untabbed list sorted newest first, every item whose key is in the cached profile's
 * new-key set, whatever its type. request() first asks for the profile and then for the catalog
 * and state of each type found in those keys, since items() can only resolve keys whose catalogs
 * are cached. A selected wearable item also pulls in the worn head, body and held states. picked()
 * re-runs request() because what it asks for depends on the current selection. The header and
 * empty text show a day count taken from the first loaded catalog.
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
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeSort;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;

/**
 * Every item in the profile's new set, across all wardrobe types.
 */
@Environment(EnvType.CLIENT)
public final class NewPage extends ListPage {

    public NewPage(WardrobeScreen screen) {
        super(screen, "new", "wardrobe/list");
    }

    /** Types that have fresh items, taken from the synced {@code type:id} keys. */
    private static Set<WardrobeType> types() {
        Set<WardrobeType> types = EnumSet.noneOf(WardrobeType.class);
        WardrobeProfilePacket profile = WardrobeCache.profile();
        if (profile == null) return types;
        for (String key : profile.newKeys()) {
            // The type is the part of the key before the first colon, so "abc:42" gives "abc". A
            // key with no colon gives an empty prefix because Math.max turns indexOf's -1 into 0.
            // Keys whose prefix WardrobeType.of maps to null are skipped.
            WardrobeType type = WardrobeType.of(key.substring(0, Math.max(0, key.indexOf(':'))));
            if (type != null) types.add(type);
        }
        return types;
    }

    @Override protected void request() {
        ask("profile", null);
        for (WardrobeType type : types()) {
            ask("catalog", type);
            ask("state", type);
        }
        // A wearable selection is previewed together with what the target
        // currently wears, so those states and catalogs are needed too.
        WardrobeCache.Item selected = selected();
        // Gradient types also need the collections data once one of their items is selected.
        if (selected != null && selected.type().gradient()) ask("collections", null);
        if (selected == null || !selected.type().wearable()) return;
        for (WardrobeType worn : List.of(WardrobeType.HEADWEAR, WardrobeType.BODYWEAR, WardrobeType.HELD_ITEMS)) {
            ask("state", worn);
            WardrobeCache.TypeState state = WardrobeCache.state(screen.target, worn);
            // A worn slot's catalog is only fetched when its state is cached and names something
            // equipped. An uncached state only asks for the state; the catalog follows on a later
            // request() call.
            if (state != null && !state.packet.equipped().isEmpty()) ask("catalog", worn);
        }
    }

    @Override protected List<WardrobeCache.Item> items() {
        List<WardrobeCache.Item> items = new ArrayList<>();
        WardrobeProfilePacket profile = WardrobeCache.profile();
        if (profile == null) return items;
        // Keys that WardrobeCache.item cannot resolve are dropped, so the list can be shorter than
        // the key set while catalogs are still loading.
        for (String key : profile.newKeys()) {
            WardrobeCache.Item item = WardrobeCache.item(key);
            if (item != null) items.add(item);
        }
        return items;
    }

    @Override protected List<Tabs.Tab> tabs() { return List.of(); }
    @Override protected boolean inTab(WardrobeCache.Item item) { return true; }
    /** Items of every type are listed together. */
    @Override protected boolean mixed() { return true; }

    @Override protected WardrobeSort defaultSort() { return WardrobeSort.NEWEST; }
    @Override protected TypeView idleView() { return screen.view(WardrobeType.HEADWEAR); }

    /** How many days items count as new, from the first loaded catalog. */
    private static int days() {
        // EnumSet iterates in enum declaration order, so "first" means the earliest declared new
        // type whose catalog is cached.
        for (WardrobeType type : types()) {
            WardrobeCache.Catalog catalog = WardrobeCache.catalog(type);
            if (catalog != null) return catalog.newBadgeDays;
        }
        // Used when there is no profile, no new types, or none of their catalogs is cached yet.
        return 14;
    }

    @Override protected class_2561 info() {
        int unlocked = 0;
        for (WardrobeCache.Item item : items()) {
            // Ownership is judged by each item's own type view, because the list mixes types.
            if (screen.view(item.type()).owned(item)) unlocked++;
        }
        return class_2561.method_43469("wardrobe.info", unlocked, items().size());
    }

    @Override protected class_2561 crumb() {
        return class_2561.method_43470("/  ").method_10852(class_2561.method_43471("wardrobe.nav.new"));
    }

    @Override protected class_2561 emptyText() {
        WardrobeProfilePacket profile = WardrobeCache.profile();
        // The day-count message covers only the case where there is truly nothing new. Keys that
        // exist but have not resolved into items fall back to the base empty text.
        return profile == null || profile.newKeys().isEmpty()
                ? class_2561.method_43469("wardrobe.new.empty", days())
                : super.emptyText();
    }

    @Override protected void picked(WardrobeCache.Item item) {
        super.picked(item);
        // The show-on-page link appears as soon as something is picked, ahead of the next refresh.
        ui().find("show-on-page", Link.class).visible(true);
        // The selection changed, so the wearable or gradient extras in request() may now be
        // needed.
        request();
    }

    @Override protected void refresh() {
        super.refresh();
        Ui ui = ui();

        ui.find("tabs-label", Label.class)
                .text(class_2561.method_43469("wardrobe.new.header", days()))
                .visible(true);

        Link show = ui.find("show-on-page", Link.class);
        // The link is hidden again whenever a refresh finds no selection.
        show.visible(selected() != null);
        show.onClick(click -> {
            // The selection is read when the link is clicked, not when it is bound, so the handler
            // follows later picks.
            WardrobeCache.Item item = selected();
            if (item != null) screen.showOnPage(item);
        });
    }
}
