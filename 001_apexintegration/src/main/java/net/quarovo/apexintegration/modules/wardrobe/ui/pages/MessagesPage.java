/*
 * Lists join and quit messages together on one page by merging both types' cached catalogues into
 * the grid. The tabs are fixed as All, Join and Quit, and an item's tab follows its type. The info
 * count sums unlocked and total over only the types the current tab covers. Each card is drawn
 * through the MessageView for the item's own type, with the art hidden and the full message shown
 * in the tooltip.
 */
package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.MessageView;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;

/** Join and Quit messages share one page over two pools. */
@Environment(EnvType.CLIENT)
public final class MessagesPage extends ListPage {

    /**
     * inTab and info treat any type other than JOIN_MESSAGES as quit, so the logic relies on these
     * two being the only types.
     */
    private static final List<WardrobeType> TYPES =
            List.of(WardrobeType.JOIN_MESSAGES, WardrobeType.QUIT_MESSAGES);

    public MessagesPage(WardrobeScreen screen) { super(screen, "joinquit", "wardrobe/messages"); }

    @Override protected void request() {
        for (WardrobeType type : TYPES) { ask("catalog", type); ask("state", type); }
    }

    @Override protected List<WardrobeCache.Item> items() {
        List<WardrobeCache.Item> items = new ArrayList<>();
        for (WardrobeType type : TYPES) {
            WardrobeCache.Catalog catalog = WardrobeCache.catalog(type);
            // A type whose catalogue is not cached yet adds nothing, so join messages can list
            // before the quit ones arrive.
            if (catalog != null) items.addAll(catalog.items);
        }
        return items;
    }

    @Override protected List<Tabs.Tab> tabs() {
        return List.of(new Tabs.Tab("all", class_2561.method_43471("wardrobe.tab.all")),
                new Tabs.Tab("join", class_2561.method_43471("wardrobe.tab.join")),
                new Tabs.Tab("quit", class_2561.method_43471("wardrobe.tab.quit")));
    }

    @Override protected boolean inTab(WardrobeCache.Item item) {
        // Outside All, an item is kept when "on the join tab" matches "is a join message". Join
        // therefore keeps JOIN_MESSAGES, and quit keeps the rest.
        return memory.tab.equals("all") || memory.tab.equals("join") == (item.type() == WardrobeType.JOIN_MESSAGES);
    }

    /**
     * With nothing selected, the pane uses the join-message view for both types.
     */
    @Override protected TypeView idleView() { return screen.view(WardrobeType.JOIN_MESSAGES); }

    @Override protected class_2561 info() {
        int unlocked = 0;
        int total = 0;
        for (WardrobeType type : TYPES) {
            // This is the same tab test as inTab, applied per type. For example, with 2 of 8 join
            // and 1 of 5 quit messages unlocked, All shows 3 of 13 and Quit shows 1 of 5.
            if (!memory.tab.equals("all") && memory.tab.equals("join") != (type == WardrobeType.JOIN_MESSAGES)) continue;
            WardrobeCache.TypeState state = WardrobeCache.state(screen.target, type);
            WardrobeCache.Catalog catalog = WardrobeCache.catalog(type);
            if (state != null) unlocked += state.packet.unlocked();
            if (catalog != null) total += catalog.items.size();
        }
        return class_2561.method_43469("wardrobe.info", new Object[]{unlocked, total});
    }

    @Override protected class_2561 crumb() {
        return class_2561.method_43470("/  ").method_10852(class_2561.method_43471("wardrobe.nav.joinquit"))
                .method_10852(memory.tab.equals("all") ? class_2561.method_43473()
                        : class_2561.method_43470("  /  ").method_10852(class_2561.method_43471("wardrobe.tab." + memory.tab)));
    }

    @Override protected void bindCard(Card card, WardrobeCache.Item item) {
        // The cast holds only while the screen maps both message types to a MessageView.
        MessageView view = (MessageView) screen.view(item.type());
        boolean owned = view.owned(item);
        boolean equipped = view.equipped(item);
        WardrobeCache.Catalog catalog = WardrobeCache.catalog(item.type());

        // Equipped takes priority over owned for the card state. The star hides in view mode, the
        // lock shows on every unowned message, and the new badge needs the type's catalogue.
        wide(card, equipped ? CardState.EQUIPPED : owned ? CardState.IDLE : CardState.LOCKED,
                WardrobeText.unbold(item.entry().name()), WardrobeText.unsigned(view.line(item, false)),
                !screen.viewMode() && WardrobeCache.favourite(screen.target, item), !owned, equipped,
                catalog != null && catalog.isNew(item.entry()));
        // Messages have no art.
        card.find("art", Icon.class).visible(false);
        // The tooltip shows the full message.
        card.tooltip(() -> view.tooltip(item, true));
    }
}
