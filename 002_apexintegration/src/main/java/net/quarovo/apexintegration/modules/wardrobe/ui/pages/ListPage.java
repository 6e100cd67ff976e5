package net.quarovo.apexintegration.modules.wardrobe.ui.pages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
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
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobePage;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.views.TypeView;

/** A filterable, sortable card grid with a side pane for the selection; subclasses supply the items and tabs. */
@Environment(EnvType.CLIENT)
public abstract class ListPage extends WardrobePage {

    /**
     * Lowest tier first, then lowest odds within a tier.
     */
    private static final Comparator<WardrobeCache.Item> BY_RARITY =
            Comparator.<WardrobeCache.Item>comparingInt(item -> item.entry().tier())
                    .thenComparingDouble(item -> item.entry().odds());

    /**
     * Shared through screen.memory(id) by every page with this id, and kept across rebinds.
     */
    protected final WardrobeScreen.Memory memory;

    // The show filter in view mode; the wardrobe's own one is remembered in memory.
    private String viewShow = "owned";

    protected CardGrid grid;
    protected Button main, square;
    private Stack footer;
    private Painter footerPaint;
    private Painter mainOnlyPaint;
    private Stack paneHost;
    private Widget pane;
    private TypeView paneView;
    protected List<WardrobeCache.Item> shown = List.of();
    private boolean revealing;

    protected ListPage(WardrobeScreen screen, String id, String layout) {
        super(screen, id, layout);
        memory = screen.memory(id);
    }

    protected abstract List<WardrobeCache.Item> items();

    protected abstract List<Tabs.Tab> tabs();

    protected abstract boolean inTab(WardrobeCache.Item item);

    protected abstract TypeView idleView();

    protected abstract class_2561 info();

    protected abstract class_2561 crumb();

    /** The empty state, worded for the wardrobe or for a view of another player. */
    protected class_2561 emptyText() {
        return class_2561.method_43469(
                screen.viewMode() ? "wardrobe.empty.view" : "wardrobe.empty", screen.targetName);
    }

    /** Whether the grid mixes several types - the collection pages do. */
    protected boolean mixed() { return false; }

    /** What this list sorts by when nobody has picked otherwise. */
    protected WardrobeSort defaultSort() { return WardrobeSort.RARITY; }

    /** Paints one card through its type's view. */
    protected void bindCard(Card card,
            WardrobeCache.Item item) {
        screen.view(item.type()).card(card, item, mixed());
    }

    /** Selects this cosmetic and shows its side panel. */
    protected void picked(WardrobeCache.Item item) {
        memory.selected = item.key();
        // A manual pick ends any pending reveal.
        revealing = false;
        showPane();
    }

    /** Writes one wide card: name, optional line under it, and its badge icons. */
    protected static void wide(Card card,
            CardState state,
            class_2561 name, class_2561 line,
            boolean star, boolean lock, boolean check, boolean fresh) {
        card.state(state);
        card.find("name", Label.class).text(name);
        card.find("line", Label.class).text(line == null
                ? class_2561.method_43473() : line).visible(line != null);
        card.find("star", Icon.class).visible(star);
        card.find("lock", Icon.class).visible(lock);
        card.find("check", Icon.class).visible(check);
        card.find("new", Widget.class).visible(fresh);
    }

    /** The remembered sort, or a fallback if the remembered one isn't offered here. */
    protected final String sort() {
        var ok = sorts();
        // Each candidate is tried in turn. For example, a remembered "type" on a page showing one
        // type falls to the default sort. If that is TYPE as well, it falls to "rarity", and to
        // "name" if every rarity matches.
        var pick = memory.sort != null ? memory.sort : defaultSort().name().toLowerCase(Locale.ROOT);
        for (var id : List.of(pick, defaultSort().name().toLowerCase(Locale.ROOT), "rarity")) {
            if (ok.stream().anyMatch(s -> s.name().toLowerCase(Locale.ROOT).equals(id))) return id;
        }
        return "name";
    }

    /** The orderings that mean something here - type only sorts when the grid mixes types, rarity only when the rarities differ, so a chip never offers a sort that orders nothing. */
    private List<WardrobeSort> sorts() {
        var mix = items();
        // An empty list keeps TYPE and RARITY offered, rather than dropping them before any items
        // exist.
        var multi = mixed() && (mix.isEmpty() || mix.stream()
                .map(WardrobeCache.Item::type).distinct().count() > 1);
        // Rarity is tier and odds together, so two items at the same tier with the same odds count
        // as one rarity.
        var rare = mix.isEmpty() || mix.stream().map(item -> item.entry().tier() + ":" + item.entry().odds())
                .distinct().count() > 1;
        var out = new ArrayList<WardrobeSort>();
        for (var sort : WardrobeSort.values()) {
            if (sort == WardrobeSort.TYPE && !multi) continue;
            if (sort == WardrobeSort.RARITY && !rare) continue;
            out.add(sort);
        }
        return out;
    }

    /** The active show filter: the view's own in view mode, "unlocked" while picking, else the remembered one. */
    protected final String show() {
        // View mode wins over a pending pick.
        return screen.viewMode() ? viewShow : screen.pick() != null ? "unlocked" : memory.show;
    }

    @Override protected void bind(Ui ui) {
        // The pane is rebuilt on every bind.
        pane = null; paneView = null;
        paneHost = ui.find("pane", Stack.class);
        grid = ui.find("grid", CardGrid.class);
        main = ui.find("main", Button.class);
        square = ui.find("square", Button.class);
        footer = ui.find("footer", Stack.class);
        // The layout's own footer paint is kept here because showPane overwrites footer.paint.
        footerPaint = footer.paint;
        mainOnlyPaint = Painters.parse("footer(6,128)", ui.theme());

        var tabs = ui.find("tabs", Tabs.class);
        // Every filter change goes back to page 0, so the page index never points past a shorter
        // list.
        tabs.onChange(id -> { memory.tab = id; grid.page(0); refresh(); });

        var search = ui.find("search", SearchField.class);
        if (!search.text().equals(memory.search)) search.text(memory.search);
        search.onChange(text -> { memory.search = text; grid.page(0); refresh(); });

        var favourites = ui.find("favourites", Checkbox.class);
        favourites.checked(memory.favourites);
        favourites.onChange(on -> { memory.favourites = on; grid.page(0); refresh(); });

        var shows = new ArrayList<Option>();
        if (screen.viewMode()) {
            shows.add(new Option("owned", class_2561.method_43469(
                    "wardrobe.show.ownedBy", screen.targetName)));
            shows.add(new Option("unowned", class_2561.method_43471(
                    "wardrobe.show.unownedByMe")));
            shows.add(new Option("equipped", class_2561.method_43469(
                    "wardrobe.show.equippedBy", screen.targetName)));
        } else {
            for (var part : List.of("all", "unlocked", "locked", "equipped")) {
                shows.add(new Option(part, class_2561
                        .method_43471("wardrobe.show." + part)));
            }
        }
        ui.find("show", CycleChip.class).values(shows).value(show())
                .onChange(id -> {
                    if (screen.viewMode()) viewShow = id; else memory.show = id;
                    grid.page(0); refresh();
                });
        ui.find("sort", CycleChip.class).reversed(memory.reversed)
                .onChange(id -> { memory.sort = id; grid.page(0); refresh(); })
                .onReverse(flag -> { memory.reversed = flag; grid.page(0); refresh(); });
        ui.find("type", CycleChip.class).onChange(id -> { memory.type = id; grid.page(0); refresh(); });
        ui.find("retry", Link.class).onClick(click -> again());
        ui.find("pick-cancel", Link.class).onClick(click -> screen.pick(null));

        grid.onSelect(this::picked);
        // Activating a card presses the main button when it is usable.
        grid.onActivate(row -> { if (main.visible && main.enabled) main.click(new Click(0, 0, 0, false, false, false)); });
        grid.onRightClick(this::rightClicked);

        // A requested reveal is one-shot.
        revealing = memory.reveal;
        memory.reveal = false;

        request();
        refresh();
    }

    private boolean showing(WardrobeCache.Item item) {
        var view = screen.view(item.type());
        return switch (show()) {
            // "unlocked" (wardrobe) and "owned" (view) both mean the target owns the item.
            case "unlocked", "owned" -> view.owned(item);
            case "locked" -> !view.owned(item);
            case "equipped" -> view.equipped(item);
            // View-mode only: what the viewed player has that the viewer doesn't.
            case "unowned" -> {
                var state = WardrobeCache.state(screen.target, item.type());
                // With no cached state for the type, the item is hidden.
                yield view.owned(item) && state != null && !state.viewerOwns(item.entry().id());
            }
            default -> true;
        };
    }

    /** What the search box matches against: the entry's search tags, or else its name and
     *  category, plus "dyeable" for dyeable items. */
    private static String searched(WardrobeCache.Item item) {
        var tags = item.entry().searchTags();
        // Search tags are used as given while the search text is lowercased, so tags only match in
        // their lowercase form.
        var base = tags.isEmpty()
                ? (item.entry().plainName() + " " + item.entry().categoryId()).toLowerCase(Locale.ROOT)
                : tags;
        return item.flag(1)
                ? base + " dyeable" : base;
    }

    /** When the target unlocked this item, or Long.MIN_VALUE if it isn't owned. */
    private long unlockedAt(WardrobeCache.Item item) {
        var state = WardrobeCache.state(screen.target, item.type());
        var owned = state == null ? null : state.owned(item.entry().id());
        // Long.MIN_VALUE also marks items whose state is not cached yet.
        return owned == null ? Long.MIN_VALUE : owned.unlockedAt();
    }

    @SuppressWarnings("unchecked")
    private Comparator<WardrobeCache.Item> order() {
        Comparator<WardrobeCache.Item> order = switch (sort()) {
            case "name" -> Comparator.comparing(item -> item.entry().plainName().toLowerCase(Locale.ROOT));
            // Release time, bucketed by the hour; undated items sort to the end below.
            case "newest" -> Comparator.comparingLong(
                    (WardrobeCache.Item item) -> Math.round(item.entry().released() / 3.6E06))
                    .reversed();
            // Most recently unlocked first, then by rarity.
            case "unlocked" -> Comparator.<WardrobeCache.Item>comparingLong(this::unlockedAt)
                    .reversed().thenComparing(BY_RARITY);
            case "type" -> Comparator.<WardrobeCache.Item>comparingInt(
                    item -> item.type().typeOrder()).thenComparing(BY_RARITY);
            default -> BY_RARITY;
        };
        Comparator<WardrobeCache.Item> undated = switch (sort()) {
            // false sorts before true, so undated items go last. This check runs before the
            // possibly reversed order, so they stay last when reversed.
            case "newest" -> Comparator.comparing(item -> item.entry().released() <= 0);
            case "unlocked" -> Comparator.comparing(item -> unlockedAt(item) == Long.MIN_VALUE);
            default -> (a, b) -> 0;
        };
        // Except for the name and unlocked sorts, ties are broken by type; then by id for a
        // total order.
        Comparator<WardrobeCache.Item> ties = switch (sort()) {
            case "name", "unlocked" -> (a, b) -> 0;
            // Item types compare in declaration order.
            default -> Comparator.comparing(WardrobeCache.Item::type);
        };
        // Only the main key is reversed; the undated check, type and id tie-breaks always stay
        // ascending.
        return undated.thenComparing(memory.reversed ? order.reversed() : order)
                        .thenComparing(ties)
                        .thenComparing(item -> item.entry().id());
    }

    /** The selected card's item, or null when nothing is selected. */
    protected WardrobeCache.Item selected() {
        // Can be null while memory.selected is set, if that key's item is not cached.
        return memory.selected == null ? null : WardrobeCache.item(memory.selected);
    }

    /** Builds the grid from the current tab, filters and search, selecting the first item when nothing is selected. */
    protected void fill() {
        // A blank or all-space search matches every item.
        var search = memory.search.trim().toLowerCase(Locale.ROOT);
        var listed = new ArrayList<WardrobeCache.Item>();
        for (var item : items()) {
            if (!inTab(item) || !showing(item)) continue;
            // memory.type is either "all" or a type's enum name.
            if (!memory.type.equals("all") && !item.type().name().equals(memory.type)) continue;
            // Favourites are the viewer's own, so a view ignores the filter.
            if (memory.favourites && !screen.viewMode()
                    && !WardrobeCache
                    .favourite(screen.target, item)) continue;
            if (!search.isEmpty() && !ListPage.searched(item).contains(search)) continue;
            listed.add(item);
        }
        listed.sort(order());
        shown = listed;
        // No item is chosen automatically while picking for an outfit.
        if (memory.selected == null && screen.pick() == null && !shown.isEmpty()) {
            memory.selected = shown.getFirst().key();
        }
        grid.items(shown, WardrobeCache.Item::key, this::bindCard);
        grid.select(memory.selected);
        // Reveal the selection once it is in the grid.
        if (revealing && shown.stream().anyMatch(item -> item.key().equals(memory.selected))) {
            grid.reveal(memory.selected, false);
            revealing = false;
        }
    }

    @Override protected void refresh() {
        var ui = ui();
        boolean picking = screen.pick() != null;
        boolean loading = load() == LoadState.LOADING;

        var tabs = tabs();
        // The check is skipped while loading, so a remembered tab survives until the tabs arrive.
        if (!loading && tabs.stream().noneMatch(tab -> tab.id().equals(memory.tab))) memory.tab = "all";
        var bar = ui.find("tabs", Tabs.class);
        bar.set(tabs).active(memory.tab);
        bar.visible(!tabs.isEmpty());

        // With nothing selected, select the first item the target has equipped.
        if (memory.selected == null && !picking) {
            for (var item : items()) {
                if (WardrobeCache.equipped(screen.target, item)) { memory.selected = item.key(); break; }
            }
        }

        var counts = new EnumMap<WardrobeType, Integer>(WardrobeType.class);
        // Only mixed pages count types. On other pages nothing is present, so the type filter
        // returns to "all" once loaded and the chip stays hidden.
        if (mixed()) for (var item : items()) counts.merge(item.type(), 1, Integer::sum);
        var present = counts.keySet().stream()
                .sorted(Comparator.comparingInt(WardrobeType::typeOrder)).toList();
        // Don't reset the type filter while the data is still loading.
        if (!loading && !present.contains(WardrobeType.of(memory.type))) memory.type = "all";
        var kinds = new ArrayList<Option>();
        kinds.add(new Option("all", class_2561.method_43469(
                "wardrobe.type.all", counts.values().stream().mapToInt(Integer::intValue).sum())));
        for (var type : present) {
            kinds.add(new Option(type.name(),
                    class_2561.method_43469(
                            "wardrobe.type.count", type.typeLabel(), counts.get(type))));
        }
        // The type chip appears only when the grid holds at least two types.
        ui.find("type", CycleChip.class).values(kinds).value(memory.type).visible(present.size() > 1 && !picking);

        var sorts = new ArrayList<Option>();
        for (var sort : sorts()) {
            sorts.add(new Option(sort.name().toLowerCase(Locale.ROOT),
                    sort.getDisplayName(), sort.hint(false), sort.hint(true)));
        }
        ui.find("sort", CycleChip.class).values(sorts).value(sort());

        fill();

        var loadText = loadText();
        var info = ui.find("info-text", Label.class);
        // Load text outranks the pick banner, which outranks the page's own info.
        if (loadText != null) info.text(loadText);
        else if (picking) info.text(class_2561.method_43469("wardrobe.pick.banner",
                class_2561.method_43471("wardrobe.outfits." + screen.pick().type().outfitSlot),
                screen.pick().outfitName()));
        else info.text(info());
        ui.find("retry", Link.class).visible(load() == LoadState.FAILED);
        ui.find("pick-cancel", Link.class).visible(picking);
        // Favourites are hidden in a view.
        ui.find("favourites", Checkbox.class).visible(!picking && !screen.viewMode());
        ui.find("show", CycleChip.class).visible(!picking);
        ui.find("sort", CycleChip.class).visible(!picking);
        var empty = ui.find("empty", Label.class);
        // The empty label stays hidden while load text is showing.
        empty.visible(loadText == null && grid.count() == 0);
        empty.text(emptyText());
        screen.crumb(crumb());
        showPane();
    }

    /** Shows the selection's side panel, rebuilding the pane only when its view changes. */
    protected final void showPane() {
        var selected = selected();
        var view = selected == null ? idleView() : screen.view(selected.type());
        // The same view keeps its pane across selections; only a change of view rebuilds it.
        if (pane == null || view != paneView) {
            paneView = view;
            pane = ui().expand(view.pane(), Map.of());
            paneHost.clear();
            paneHost.add(pane);
            view.built(pane);
            ui().markDirty();
        }
        // Point the view at this page's refresh each time it is shown.
        view.onChange(this::refresh);
        view.show(pane, selected);
        buttons(selected);
        // The main button narrows when the square one is shown.
        var want = Size.fixed(square.visible ? 104 : 128);
        if (!want.equals(main.width)) { main.width = want; ui().markDirty(); }
        // The footer frame depends on which buttons are shown.
        footer.paint = square.visible ? footerPaint : main.visible ? mainOnlyPaint : null;
    }

    /** Lets the pane's view set up the main and square buttons for the item. */
    protected void buttons(WardrobeCache.Item item) {
        // Relies on showPane having set paneView.
        paneView.buttons(main, square, item);
    }

    /** Right-click toggles favourite; on a view the star is not the viewer's to flip. */
    protected void rightClicked(Object row) {
        if (row instanceof WardrobeCache.Item item && !screen.viewMode()) {
            // Sends the opposite of the cached favourite flag for the target.
            WardrobeNet.action(
                    null, "FAVOURITE", item.type(), item.entry().id(), "", 0,
                    !WardrobeCache.favourite(screen.target, item));
        }
    }
}
