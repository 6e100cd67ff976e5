/*
 * Lists one wardrobe type's catalogue on the shared list page and filters it by category tabs
 * drawn from the catalogue. request() asks for the type's catalogue and state. For wearable types
 * it also asks for the state of the four worn types, and for the catalogue of each worn type that
 * has something equipped. tabs() offers only the tabs that at least one item falls into, using the
 * same inTab test the grid applies through memory.tab. During an outfit pick, choosing an item
 * sends OUTFIT_SET for the pick's slot instead of selecting it, and the footer buttons are hidden.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeDialogs;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCatalogPacket;

/** A list page over one cosmetic type's catalogue, split into category tabs. */
@Environment(EnvType.CLIENT)
public final class CosmeticPage extends ListPage {

    /**
     * Tab ids in display order. Each id is also the suffix of its wardrobe.tab.<id> key, and every
     * id except limited is looked up as a catalogue cycle.
     */
    private static final List<String> TABS = List.of("all", "earnable", "limited", "rewards");

    private final WardrobeType type;

    public CosmeticPage(WardrobeScreen screen, WardrobeType type) {
        super(screen, type.nav, "wardrobe/list");
        this.type = type;
    }

    @Override
    protected void request() {
        ask("catalog", type);
        ask("state", type);
        if (!type.wearable()) return;
        // Wearable types also need the state of every worn type, and the
        // catalogue of any worn type that has something equipped.
        for (WardrobeType worn : List.of(WardrobeType.HEADWEAR, WardrobeType.BODYWEAR, WardrobeType.HELD_ITEMS, WardrobeType.BALLOONS)) {
            ask("state", worn);
            // This reads the cached state, so a worn type whose state is not cached yet gets no
            // catalogue request in this pass.
            WardrobeCache.TypeState state = WardrobeCache.state(screen.target, worn);
            if (state != null && !state.packet.equipped().isEmpty()) ask("catalog", worn);
        }
    }

    @Override protected List<WardrobeCache.Item> items() {
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(type);
        // Until the catalogue arrives the page lists nothing, so tabs() offers only All and
        // emptyText() uses the catalogue line.
        return catalog == null ? List.of() : catalog.items;
    }

    /** Whether an item belongs to the given tab. */
    private boolean inTab(WardrobeCache.Item item, String tab) {
        // The free tab exists only for emojis (see tabs()) and is decided by item flag 8 alone,
        // without the catalogue.
        if (tab.equals("free")) return item.flag(8);
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(type);
        // Limited covers both seasonal and limited categories.
        if (tab.equals("limited")) {
            WardrobeCatalogPacket.Category category = catalog == null ? null : catalog.category(item.entry().categoryId());
            return category != null && (category.seasonal() || category.limited());
        }
        WardrobeCatalogPacket.Cycle cycle = catalog == null ? null : catalog.cycle(tab);
        // A tab with no matching cycle keeps every item on All and none on any other tab. If the
        // catalogue does define an all cycle, All is narrowed to that cycle's categories as well.
        if (cycle == null) return tab.equals("all");
        // Category ids match case-insensitively, so a cycle listing Hats keeps an item in category
        // hats.
        for (String category : cycle.categoryIds()) {
            if (category.equalsIgnoreCase(item.entry().categoryId())) return true;
        }
        return false;
    }

    @Override protected boolean inTab(WardrobeCache.Item item) { return inTab(item, memory.tab); }

    @Override protected List<Tabs.Tab> tabs() {
        List<Tabs.Tab> tabs = new ArrayList<>();
        // Emojis get an extra Free tab right after All.
        List<String> names = new ArrayList<>(TABS);
        // Inserting at index 1 gives emojis the order all, free, earnable, limited, rewards.
        if (type == WardrobeType.EMOJIS) names.add(1, "free");
        for (String name : names) {
            // All is always offered; any other tab needs at least one item in it. When the
            // remembered tab drops out, ListPage.refresh resets memory.tab to all.
            boolean any = name.equals("all");
            for (WardrobeCache.Item item : items()) {
                if (any) break;
                any = inTab(item, name);
            }
            if (any) tabs.add(new Tabs.Tab(name, class_2561.method_43471("wardrobe.tab." + name)));
        }
        return tabs;
    }

    @Override protected TypeView idleView() { return screen.view(type); }

    @Override protected class_2561 info() {
        if (memory.tab.equals("all")) {
            WardrobeCache.TypeState state = WardrobeCache.state(screen.target, type);
            // On All, the unlocked count comes from the state packet and the total from the
            // catalogue size. Unlocked shows zero until the state is cached.
            return class_2561.method_43469("wardrobe.info", new Object[]{state == null ? 0 : state.packet.unlocked(), items().size()});
        }
        // Other tabs count item by item: total is the number of items in the tab, and unlocked is
        // those the watched player owns. For example, owning 3 of 10 limited items shows 3 and 10.
        int unlocked = 0, total = 0;
        for (WardrobeCache.Item item : items()) {
            if (!inTab(item)) continue;
            total++;
            if (WardrobeCache.owned(screen.target, item)) unlocked++;
        }
        return class_2561.method_43469("wardrobe.info", new Object[]{unlocked, total});
    }

    @Override protected class_2561 crumb() {
        // The breadcrumb is the type label, followed by the tab's name unless the tab is All.
        return class_2561.method_43470("/  ").method_10852(type.label())
                .method_10852(memory.tab.equals("all") ? class_2561.method_43473()
                        : class_2561.method_43470("  /  ").method_10852(class_2561.method_43471("wardrobe.tab." + memory.tab)));
    }

    @Override protected class_2561 emptyText() {
        // Only an empty catalogue needs its own line; otherwise the base
        // class's text applies.
        return items().isEmpty()
                ? class_2561.method_43469("wardrobe.empty.catalog", new Object[]{type.label()})
                : super.emptyText();
    }

    /** During an outfit pick, choosing an item sets the outfit slot, asking for a colour first if it is dyeable. */
    @Override protected void picked(WardrobeCache.Item item) {
        WardrobeScreen.Pick pick = screen.pick();
        if (pick == null) { super.picked(item); return; }
        if (!item.flag(1)) {
            // An item without flag 1 sets the slot at once with an empty colour, then ends the
            // pick.
            WardrobeNet.action(null, "OUTFIT_SET", type, item.entry().id(), "", pick.slot(), false);
            screen.pick(null);
            return;
        }
        // Otherwise the colour dialog opens on the entry's default hex. The slot is set and the
        // pick ended only when the dialog's callback hands back a hex.
        WardrobeDialogs.colour(screen, item, item.entry().defaultHex(), "", hex -> {
            WardrobeNet.action(null, "OUTFIT_SET", type, item.entry().id(), hex, pick.slot(), false);
            screen.pick(null);
        });
    }

    @Override protected void buttons(WardrobeCache.Item item) {
        if (screen.pick() == null) { super.buttons(item); return; }
        // With neither button visible, ListPage.showPane clears the footer paint.
        main.visible(false);
        square.visible(false);
    }
}
