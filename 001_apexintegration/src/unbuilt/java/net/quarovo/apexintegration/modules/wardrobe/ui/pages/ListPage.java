package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.Painter;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeNet;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeSort;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobePage;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeStatePacket;

/**
 * A page that is a list of things you own or might own. It owns the parts
 * the list pages have in common — the tabs, the search, the filters, the
 * sort, the card field layout, the selection-driven pane — and asks the few
 * things that actually differ: what is listed, by which tabs, and what the
 * right pane shows for it.
 */
@Environment(EnvType.CLIENT)
public abstract class ListPage extends WardrobePage {

    /**
     * Ascending odds: the lowest odds value comes first.
     */
    private static final Comparator<WardrobeCache.Item> BY_RARITY =
            Comparator.comparingDouble(item -> item.entry().odds());

    protected final WardrobeScreen.Memory memory;

    // While looking at somebody, the show filter is kept here rather than in
    // memory, so it does not overwrite your own preference.
    private String viewShow = "owned";

    protected CardGrid grid;
    protected Button main;
    protected Button square;
    private Stack footer;
    private Painter footerPaint;
    private Painter mainOnlyPaint;
    private Stack paneHost;
    private Widget pane;
    private TypeView paneView;

    /** The items currently listed in the grid. */
    protected List<WardrobeCache.Item> shown = List.of();
    /**
     * Set from memory.reveal at bind. Cleared once the item is revealed or on a manual pick.
     */
    private boolean revealing;

    protected ListPage(WardrobeScreen screen, String id, String layout) {
        super(screen, id, layout);
        // Memory is keyed by the page id, so pages sharing an id share tab, search, sort and
        // selection.
        this.memory = screen.memory(id);
    }

    // The questions a concrete page answers.

    protected abstract List<WardrobeCache.Item> items();

    protected abstract List<Tabs.Tab> tabs();

    protected abstract boolean inTab(WardrobeCache.Item item);

    /** What the pane shows with nothing selected. */
    protected abstract TypeView idleView();

    protected abstract class_2561 info();

    protected abstract class_2561 crumb();

    protected class_2561 emptyText() {
        return class_2561.method_43469(screen.viewMode() ? "wardrobe.empty.view" : "wardrobe.empty", new Object[]{screen.targetName});
    }

    /** Whether the grid mixes several types. */
    protected boolean mixed() { return false; }

    protected WardrobeSort defaultSort() { return WardrobeSort.RARITY; }

    /**
     * mixed() tells the card whether it shares the grid with other types.
     */
    protected void bindCard(Card card, WardrobeCache.Item item) { screen.view(item.type()).card(card, item, mixed()); }

    /** Selection: the item becomes the pane's subject. */
    protected void picked(WardrobeCache.Item item) {
        memory.selected = item.key();
        // A manual pick ends any pending reveal.
        revealing = false;
        showPane();
    }

    // The shared card layout: name, optional second line, and the badges.

    protected static void wide(Card card, CardState state, class_2561 name, class_2561 line,
                               boolean star, boolean locked, boolean equipped, boolean isNew) {
        card.state(state);
        card.find("name", Label.class).text(name);
        // A null line hides the label and blanks it, so no stale text remains.
        card.find("line", Label.class).text(line == null ? class_2561.method_43473() : line).visible(line != null);
        card.find("star", Icon.class).visible(star);
        card.find("lock", Icon.class).visible(locked);
        card.find("check", Icon.class).visible(equipped);
        card.find("new", Widget.class).visible(isNew);
    }

    protected final String sort() {
        // Sorts are stored as lowercase enum names. These match the chip option values and the
        // cases in order().
        return memory.sort != null ? memory.sort : defaultSort().name().toLowerCase(Locale.ROOT);
    }

    /** Your own filter, unless you are looking at somebody and owned means theirs. */
    protected final String show() {
        // In view mode only viewShow applies, so the view options never reach memory.show.
        if (screen.viewMode()) return viewShow;
        // A pick only offers unlocked items.
        return screen.pick() != null ? "unlocked" : memory.show;
    }

    // Binding the layout's widgets.

    @Override protected void bind(Ui ui) {
        // A rebind drops the old pane so showPane builds one in the new layout.
        pane = null;
        paneView = null;
        paneHost = ui.find("pane", Stack.class);
        grid = ui.find("grid", CardGrid.class);
        main = ui.find("main", Button.class);
        square = ui.find("square", Button.class);
        footer = ui.find("footer", Stack.class);
        // Kept so the footer can go back to it when both buttons show.
        footerPaint = footer.paint;
        // Footer paint for when only the main button shows.
        mainOnlyPaint = Painters.parse("footer(6,128)", ui.theme());

        // Changing tab returns the grid to its first page.
        ui.find("tabs", Tabs.class).onChange(tab -> { memory.tab = tab; grid.page(0); refresh(); });

        SearchField search = ui.find("search", SearchField.class);
        // Only restore the remembered query when the box does not already hold it.
        if (!search.text().equals(memory.search)) search.text(memory.search);
        search.onChange(query -> { memory.search = query; refresh(); });

        ui.find("favourites", Checkbox.class).checked(memory.favourites).onChange(on -> { memory.favourites = on; refresh(); });

        List<Option> shows = new ArrayList<>();
        if (screen.viewMode()) {
            shows.add(new Option("owned", class_2561.method_43469("wardrobe.show.ownedBy", new Object[]{screen.targetName})));
            shows.add(new Option("unowned", class_2561.method_43471("wardrobe.show.unownedByMe")));
            shows.add(new Option("equipped", class_2561.method_43469("wardrobe.show.equippedBy", new Object[]{screen.targetName})));
        } else {
            for (String value : List.of("all", "unlocked", "locked", "equipped")) {
                shows.add(new Option(value, class_2561.method_43471("wardrobe.show." + value)));
            }
        }
        // During a pick this shows "unlocked", but the chip is hidden then.
        CycleChip showChip = ui.find("show", CycleChip.class).values(shows).value(show());
        showChip.onChange(value -> {
            if (screen.viewMode()) viewShow = value; else memory.show = value;
            refresh();
        });

        List<Option> sorts = new ArrayList<>();
        for (WardrobeSort sort : WardrobeSort.values()) {
            sorts.add(new Option(sort.name().toLowerCase(Locale.ROOT),
                    sort.getDisplayName(), sort.hint(false), sort.hint(true)));
        }
        ui.find("sort", CycleChip.class).values(sorts).value(sort()).reversed(memory.reversed)
                .onChange(value -> { memory.sort = value; refresh(); })
                .onReverse(down -> { memory.reversed = down; refresh(); });

        ui.find("retry", Link.class).onClick(click -> again());
        ui.find("pick-cancel", Link.class).onClick(click -> screen.pick(null));

        grid.onSelect(this::picked);
        // Activating a row acts like pressing the main button, but only when it is visible and
        // enabled.
        grid.onActivate(row -> { if (main.visible && main.enabled) main.click(new Click(0, 0, 0, false, false, false)); });
        grid.onRightClick(this::rightClicked);

        // A reveal request is consumed once, so later refreshes do not
        // scroll back to it.
        revealing = memory.reveal;
        memory.reveal = false;
        refresh();
    }

    /** Whether the show filter keeps an item — always judged on the watched wardrobe. */
    private boolean showing(WardrobeCache.Item item) {
        TypeView view = screen.view(item.type());
        return switch (show()) {
            // "unlocked" (own mode) and "owned" (view mode) both mean owned in the watched
            // wardrobe.
            case "unlocked", "owned" -> view.owned(item);
            case "locked" -> !view.owned(item);
            case "equipped" -> view.equipped(item);
            // Owned by the watched player but not by the viewer.
            case "unowned" -> {
                WardrobeCache.TypeState state = WardrobeCache.state(screen.target, item.type());
                // Without the watched state nothing counts as unowned.
                yield view.owned(item) && state != null && !state.viewerOwns(item.entry().id());
            }
            // "all" and any unknown value keep everything.
            default -> true;
        };
    }

    private static String searched(WardrobeCache.Item item) {
        String tags = item.entry().searchTags();
        // Search tags replace name plus category when present. They are compared as given against
        // a lowercased query.
        String searched = tags.isEmpty()
                ? (item.entry().plainName() + " " + item.entry().categoryId()).toLowerCase(Locale.ROOT)
                : tags;
        return item.flag(1) ? searched + " dyeable" : searched;
    }

    /** When the watched player unlocked the item, or Long.MIN_VALUE if never. */
    private long unlockedAt(WardrobeCache.Item item) {
        WardrobeCache.TypeState state = WardrobeCache.state(screen.target, item.type());
        WardrobeStatePacket.Owned owned = state == null ? null : state.owned(item.entry().id());
        // Long.MIN_VALUE marks never unlocked, so such items sort as the oldest.
        return owned == null ? Long.MIN_VALUE : owned.unlockedAt();
    }

    /** The grid order for the current sort; undated items sink in the Newest and Unlocked orders. */
    private Comparator<WardrobeCache.Item> order() {
        Comparator<WardrobeCache.Item> order;
        switch (sort()) {
            case "newest" -> order = Comparator.<WardrobeCache.Item>comparingLong(
                    item -> Math.round(item.entry().released() / 3_600_000.0)).reversed();
            case "name" -> order = Comparator.comparing(item -> item.entry().plainName().toLowerCase(Locale.ROOT));
            case "unlocked" -> order = Comparator.<WardrobeCache.Item>comparingLong(this::unlockedAt)
                    .reversed().thenComparing(BY_RARITY);
            default -> order = BY_RARITY;
        }
        // Undated items stay last whichever way the order runs.
        Comparator<WardrobeCache.Item> undated;
        switch (sort()) {
            case "newest" -> undated = Comparator.<WardrobeCache.Item>comparingInt(
                            item -> item.entry().released() > 0 ? 0 : 1);
            case "unlocked" -> undated = Comparator.<WardrobeCache.Item>comparingInt(
                            item -> unlockedAt(item) != Long.MIN_VALUE ? 0 : 1);
            default -> undated = (a, b) -> 0;
        }
        // The Name and Unlocked orders skip the type tiebreak.
        Comparator<WardrobeCache.Item> ties = switch (sort()) {
            case "name", "unlocked" -> (a, b) -> 0;
            // Mixed grids group equal items by type.
            default -> Comparator.comparing(WardrobeCache.Item::type);
        };
        // Undated goes first, so reversing only flips the main order and never lifts undated
        // items. The final id comparison keeps the order stable between refreshes.
        return undated.thenComparing(memory.reversed ? order.reversed() : order)
                .thenComparing(ties).thenComparing(item -> item.entry().id());
    }

    /** The selected item, if it still exists in this session. */
    protected WardrobeCache.Item selected() {
        // Null when nothing is selected or the key no longer resolves.
        return memory.selected == null ? null : WardrobeCache.item(memory.selected);
    }

    /** Fills the grid with the filtered, sorted list. */
    protected void fill() {
        // The query is trimmed and lowercased. An empty query filters nothing.
        String needle = memory.search.trim().toLowerCase(Locale.ROOT);
        List<WardrobeCache.Item> listed = new ArrayList<>();
        for (WardrobeCache.Item item : items()) {
            if (!inTab(item) || !showing(item)) continue;
            // Favourites do not filter while viewing somebody else.
            if (memory.favourites && !screen.viewMode() && !WardrobeCache.favourite(screen.target, item)) continue;
            if (!needle.isEmpty() && !searched(item).contains(needle)) continue;
            listed.add(item);
        }
        listed.sort(order());
        this.shown = listed;
        grid.items(listed, WardrobeCache.Item::key, this::bindCard);
        // Selection is applied after the items are set, so the key can match a listed row.
        grid.select(memory.selected);
        // Only reveal once the selected item is actually listed.
        if (revealing && shown.stream().anyMatch(item -> item.key().equals(memory.selected))) {
            grid.reveal(memory.selected, false);
            revealing = false;
        }
    }

    /** The full refresh: top bar, lists, default selection, pane, footer. */
    @Override protected void refresh() {
        Ui ui = ui();
        boolean picking = screen.pick() != null;

        // Fall back to All when the remembered tab is gone.
        List<Tabs.Tab> tabs = tabs();
        // The tab is checked before fill(), so inTab() never runs against a vanished tab.
        if (tabs.stream().noneMatch(tab -> tab.id().equals(memory.tab))) memory.tab = "all";
        Tabs tabBar = ui.find("tabs", Tabs.class);
        tabBar.set(tabs).active(memory.tab);
        // A page offering no tabs hides the bar.
        tabBar.visible(!tabs.isEmpty());

        // With nothing selected yet, start on the equipped item if there is one.
        if (memory.selected == null && !picking) {
            for (WardrobeCache.Item item : items()) {
                if (WardrobeCache.equipped(screen.target, item)) {
                    memory.selected = item.key();
                    break;
                }
            }
        }

        // Must run before the empty check, which reads grid.count().
        fill();

        class_2561 loading = loadText();
        Label info = ui.find("info-text", Label.class);
        // Loading text takes priority over the pick banner and the page info.
        if (loading != null) info.text(loading);
        else if (picking) info.text(class_2561.method_43469("wardrobe.pick.banner",
                new Object[]{class_2561.method_43471("wardrobe.outfits." + screen.pick().type().outfitSlot), screen.pick().outfitName()}));
        else info.text(info());

        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);
        ui.find("pick-cancel", Link.class).visible(picking);
        ui.find("favourites", Checkbox.class).visible(!picking && !screen.viewMode());
        ui.find("show", CycleChip.class).visible(!picking);
        ui.find("sort", CycleChip.class).visible(!picking);

        // The empty text stays hidden while loading.
        Label empty = ui.find("empty", Label.class);
        // Shown only once loaded and the filtered grid is empty.
        empty.visible(loading == null && grid.count() == 0);
        empty.text(emptyText());

        screen.crumb(crumb());
        showPane();
    }

    /** Updates the pane and the action footer for the current selection. */
    protected final void showPane() {
        WardrobeCache.Item item = selected();
        TypeView view = item == null ? idleView() : screen.view(item.type());

        // Rebuild the pane only when the view changes.
        if (pane == null || view != paneView) {
            paneView = view;
            pane = ui().expand(view.pane(), Map.of());
            paneHost.clear();
            paneHost.add(pane);
            view.built(pane);
            ui().markDirty();
        }
        // Re-registered on every call, so the listener follows the current view.
        view.onChange(this::refresh);
        view.show(pane, item);
        buttons(item);

        // The main button narrows when the square one shows; relayout only
        // when the width actually changes.
        Size width = Size.fixed(square.visible ? 104 : 128);
        if (!width.equals(main.width)) {
            main.width = width;
            ui().markDirty();
        }
        // Both buttons use the layout's paint, the main alone uses mainOnlyPaint, and none leaves
        // the footer unpainted.
        footer.paint = square.visible ? footerPaint : (main.visible ? mainOnlyPaint : null);
    }

    /** Lets the pane's view set up the footer buttons for the selection. */
    protected void buttons(WardrobeCache.Item item) {
        // paneView is set by showPane() before this runs.
        paneView.buttons(main, square, item);
    }

    protected void rightClicked(Object row) {
        // Favourites can only be toggled on your own wardrobe.
        if (row instanceof WardrobeCache.Item item && !screen.viewMode()) {
            // Sends the opposite of the cached favourite flag, toggling it.
            WardrobeNet.action(null, "FAVOURITE", item.type(), item.entry().id(), "", 0,
                    !WardrobeCache.favourite(screen.target, item));
        }
    }
}
