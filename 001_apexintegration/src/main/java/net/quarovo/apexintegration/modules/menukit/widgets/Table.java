/*
 * Turns XML and bound data into a table widget with one header band and a body of fixed-height row
 * cards. buildChildren reads the column, row-template and expand-template children. Data enters
 * through items, comparator, thenComparator and sort, each of which calls order() to rebuild the
 * sorted rows list and mark the layout dirty. arrange() rebuilds cards only when the data or the
 * visible window changes, advances each row's expandable Area, sizes the columns, and hands
 * positions to place(). draw, the input handlers and the Card.Host callbacks read the same rows,
 * areas and scroller state, and they call markDirty so that layout runs again.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.quarovo.apexintegration.modules.menukit.anim.Easing;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;
import org.lwjgl.glfw.GLFW;

/**
 * A table of rows under a header row: each item becomes one fixed-height row
 * built from the {@code <row-template>}, with every cell placed in its column.
 * Rows can be selected, sorted by clicking a sortable header, and can open an
 * expandable area built from the {@code <expand-template>}. Without
 * {@code scroll} the rows are paged; with it they scroll.
 *
 * <p>A <em>row</em> is a card: {@link Card.Host} supplies its striping, hover
 * and selection wash. A click on the row selects it and toggles its expandable
 * area, which is a second card per row, installed beneath and swept open by
 * eased height.
 *
 * <p>Sorting uses one {@link #comparator} per column, with
 * {@link #thenComparator} as the tie-break; {@link #onSort} is told whenever a
 * header click changes the sort.
 */
@Environment(EnvType.CLIENT)
public class Table extends WidgetGroup implements Paged, Card.Host {
    /**
     * DESC reverses only the column comparator in order(). The tie-break is chained on afterwards,
     * so rows that compare equal keep the tie-break's own order in both directions.
     */
    public enum Direction { ASC, DESC }

    /** How the expandable area opens. */
    public enum Expand { NONE, SINGLE, MULTI }

    // -- attributes --
    public static final AttrTable<Table> ATTRS = AttrTable.extend(Widget.ATTRS, Table.class)
        .add("gap",           AttrTable.INT,                     null, (w, v) -> w.gap = v)
        .add("select",        AttrTable.oneOf(ItemList.Select.class), null, (w, v) -> w.select = v)
        .add("row-height",    AttrTable.INT,                     null, (w, v) -> w.rowHeight = v)
        .add("header-height", AttrTable.INT,                     null, (w, v) -> w.headerHeight = v)
        .add("expand",        AttrTable.oneOf(Expand.class),     null, (w, v) -> w.expand = v)
        .add("scroll",        AttrTable.BOOL,                    null, (w, v) -> w.scroll = v)
        .add("paint",         AttrTable.PAINTER,                 null, (w, v) -> w.paint = v);

    /**
     * Attribute names a <column> may carry. column() reports any other name as an error but still
     * adds the column.
     */
    private static final Set<String> COLUMN_ATTRIBUTES = Set.of("id", "label", "width", "align", "sortable", "first-sort");
    /**
     * Scrollbar width in pixels. While scrolling overflows, row width shrinks by this plus one
     * pixel of spacing.
     */
    private static final int BAR_WIDTH = 3;

    // -- columns --
    private static final class Col {
        /**
         * Matched against a cell's 'column' attribute and against sortColumn. Columns without an
         * id are reported and never added, so entries in columns always have one.
         */
        String id;
        class_2561 label = class_2561.method_43473();
        /**
         * FIT makes arrange() size the column to the font's measure of its label.
         */
        Size width = Size.FIT;
        Label.TextAlign align = Label.TextAlign.START;
        boolean sortable;
        Direction firstSort = Direction.ASC;
        /**
         * When false, the header draws at half alpha and mouseDown and click ignore it.
         */
        boolean enabled = true;
        /**
         * Absolute left edge and width. Both are overwritten on every arrange() and then read by
         * place(), headerAt and the header drawing.
         */
        int x, w; // resolved by arrange()
    }

    /**
     * column indexes into columns. node is the cell's XML with its 'column' attribute already
     * removed.
     */
    private record Cell(int column, XmlNode node) {}

    // -- expandable areas --
    private static final class Area {
        /**
         * Set to null when the sweep reaches zero or the row cards are rebuilt, and rebuilt on
         * demand in arrange().
         */
        Card card;          // built only while shown
        boolean open;
        /**
         * Clock reading taken at the last open or fold. Zero skips the sweep, so restored areas
         * appear fully open at once.
         */
        long toggled;
        /**
         * The area's full natural height times the eased fraction. place() advances by this amount
         * and draw clips to it.
         */
        int shown;          // displayed height of this frame
    }

    // -- config --
    private ItemList.Select select = ItemList.Select.SINGLE;
    /**
     * Every row card gets exactly this height. Paging, wheel steps and keyboard reveal offsets are
     * all multiples of it.
     */
    private int rowHeight = 14;
    private int headerHeight = 14;
    private Expand expand = Expand.NONE;
    private boolean scroll;

    /**
     * Filled in document order by buildChildren. A cell's index in cells matches its child index
     * in each row card.
     */
    private final List<Col> columns = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();
    private final List<XmlNode> expandNodes = new ArrayList<>();

    // -- data --
    private List<Object> items = List.of();
    /**
     * The sorted copy that rows and paging read. items stays in input order so that each re-sort
     * starts from it.
     */
    private List<Object> rows  = List.of();
    /**
     * Maps an item to its key. The key drives selection, area lookup and card.key. The default
     * uses the item itself as its key.
     */
    private Function<Object, Object> keyOf = item -> item;
    private ItemList.Binder<Object> binder, expandBinder;
    /**
     * Keyed by column id. A sort on a column with no entry leaves rows in item order.
     */
    private final Map<String, Comparator<Object>> comparators = new HashMap<>();
    private Comparator<Object> tieBreak;
    private String sortColumn;
    private Direction sortDirection = Direction.ASC;
    private BiConsumer<String, Direction> onSort;
    private Object selected;
    private Consumer<Object> onSelect;

    // -- runtime --
    private final List<Card> rowCards = new ArrayList<>();
    /**
     * Keyed by item key, and entries are never removed here. An area's open state therefore
     * survives new items() calls and re-sorts. Insertion order fixes the order in which area cards
     * join children.
     */
    private final Map<Object, Area> areas = new LinkedHashMap<>();
    private final Scroller scroller = new Scroller();
    /**
     * Index of the first row on the current page, not a page number. page() divides it by the
     * current page size, so a resize keeps roughly the same rows in view. For example, anchor 20
     * is page 2 at 10 rows per page and page 1 at 15.
     */
    private int anchor;
    /**
     * stale forces a rebuild of the row cards. builtFirst and builtCount record the window of the
     * last build, and starting them at -1 makes the first arrange() build.
     */
    private boolean stale = true;
    private int builtFirst = -1, builtCount = -1;

    /**
     * Theme colours cached by onBuild for draw and paintCard.
     */
    private int paleColour, dimColour, currentColour, altColour, hoverColour, selectedColour, trackColour, thumbColour;

    @Override public AttrTable<? extends Table> attrs() { return ATTRS; }

    @Override
    public void buildChildren(XmlNode source, WidgetFactory factory) {
        // Children are read in document order. A cell can only name a <column> that appears before
        // its <row-template>.
        for (XmlNode kid : source.children()) {
            switch (kid.name()) {
                case "column" -> column(kid, factory);
                case "row-template" -> {
                    for (XmlNode cell : kid.children()) {
                        LinkedHashMap<String, String> attributes = new LinkedHashMap<>(cell.attributes());
                        String column = attributes.remove("column");
                        int index = -1;
                        // Every column is scanned without stopping, so with duplicate ids the last
                        // match wins.
                        for (int i = 0; i < columns.size(); i++)
                            if (columns.get(i).id.equals(column)) index = i;
                        if (index < 0) {
                            factory.error(cell, column == null
                                ? "A widget in <row-template> needs the attribute 'column'"
                                : "<table> has no column '" + column + "'");
                            continue;
                        }
                        // Rebuilds the node without 'column', so instantiation never sees that
                        // table-only attribute.
                        XmlNode owned = cell.with(attributes, cell.children(), cell.text(), cell.templates());
                        // The cell is kept only when perItem returns non-null. Otherwise the cell
                        // is skipped.
                        if (factory.perItem(List.of(owned), cell, "A cell of <row-template>") != null)
                            cells.add(new Cell(index, owned));
                    }
                }
                case "expand-template" -> {
                    for (XmlNode part : kid.children())
                        if (factory.perItem(List.of(part), part, "A part of <expand-template>") != null)
                            expandNodes.add(part);
                }
                default -> factory.error(kid, "<table> takes <column>, <row-template> and <expand-template> children");
            }
        }
    }

    /**
     * Parses one <column> into a Col. Unknown attribute names are reported but do not stop
     * parsing.
     */
    private void column(XmlNode source, WidgetFactory factory) {
        Col column = new Col();
        column.id = source.attribute("id");
        for (String name : source.attributes().keySet())
            if (!COLUMN_ATTRIBUTES.contains(name))
                factory.error(source, "Unknown attribute '" + name + "' on a table <column>");
        if (column.id == null) { factory.error(source, "A table <column> needs the attribute 'id'"); return; }
        // The first bad value aborts the rest of this block. Values parsed before it stay, the
        // remaining attributes keep their defaults, and the column is still added.
        try {
            Theme theme = factory.theme();
            if (source.attribute("label") != null) column.label = AttrTable.TEXT.parse(source.attribute("label"), theme);
            if (source.attribute("width") != null) column.width = Size.parse(source.attribute("width"));
            if (source.attribute("align") != null) column.align = AttrTable.oneOf(Label.TextAlign.class).parse(source.attribute("align"), theme);
            if (source.attribute("sortable") != null) column.sortable = AttrTable.BOOL.parse(source.attribute("sortable"), theme);
            if (source.attribute("first-sort") != null) column.firstSort = AttrTable.oneOf(Direction.class).parse(source.attribute("first-sort"), theme);
        } catch (IllegalArgumentException e) {
            factory.error(source, "Bad value on a table <column>: " + e.getMessage());
        }
        columns.add(column);
    }

    @Override
    public void onBuild(Theme theme) {
        // Runs after the superclass build so that theme colours are read once per build rather
        // than per frame.
        super.onBuild(theme);
        paleColour     = theme.colour("pale");
        dimColour      = theme.colour("dim");
        currentColour  = theme.colour("nav-current");
        altColour      = theme.colour("row-alt");
        hoverColour    = theme.colour("row-hover");
        selectedColour = theme.colour("row-selected");
        trackColour    = theme.colour("scroll-track");
        thumbColour    = theme.colour("scroll-thumb");
    }

    // -- data API --

    /** One row per item through the template; {@code expandBinder} fills the expandable area if there is one. */
    public <T> Table items(List<T> items, Function<T, Object> key, ItemList.Binder<T> binder, ItemList.Binder<T> expandBinder) {
        // Copies the list, so later changes to the caller's list do not reach the table until
        // items() is called again.
        this.items = new ArrayList<>(items);
        // Unchecked casts erase T. keyOf, binder and expandBinder then receive the same objects
        // stored in rows.
        this.keyOf = (Function<Object, Object>) key;
        this.binder = (ItemList.Binder<Object>) binder;
        this.expandBinder = (ItemList.Binder<Object>) expandBinder;
        // Re-sorts and marks stale, so the next arrange() rebuilds every row card.
        order();
        return this;
    }

    /** Ordering used while this column is the sorted one. */
    public <T> Table comparator(String column, Comparator<T> comparator) {
        // Takes effect at once if this column is already the sorted one.
        comparators.put(column, (Comparator<Object>) comparator);
        order();
        return this;
    }

    public <T> Table thenComparator(Comparator<T> comparator) {
        this.tieBreak = (Comparator<Object>) comparator;
        order();
        return this;
    }

    /**
     * Programmatic sort. It does not call onSort, which only header clicks trigger.
     */
    public Table sort(String column, Direction direction) {
        this.sortColumn = column;
        this.sortDirection = direction;
        order();
        return this;
    }

    /** Told the new column and direction after a header click sorts the table. */
    public Table onSort(BiConsumer<String, Direction> onSort) {
        this.onSort = onSort;
        return this;
    }

    /** Enables or disables a column's header; a disabled header is dimmed and cannot be clicked to sort. */
    public Table columnEnabled(String id, boolean enabled) {
        for (Col column : columns)
            if (column.id.equals(id)) column.enabled = enabled;
        return this;
    }

    public Table select(Object key) { this.selected = key; return this; }

    public <T> Table onSelect(Consumer<T> onSelect) {
        this.onSelect = (Consumer<Object>) onSelect;
        return this;
    }

    /** Open or fold the expandable area of a row programmatically. */
    public Table expanded(Object key, boolean open) {
        // With NONE, opening or folding does nothing and no Area is recorded.
        if (expand == Expand.NONE) return this;
        long now = class_156.method_658();
        // In SINGLE mode, opening one row folds every other open row. Each of those gets a fresh
        // toggled time so that it sweeps shut.
        if (open && expand == Expand.SINGLE)
            for (Map.Entry<Object, Area> entry : areas.entrySet())
                if (entry.getValue().open && !Objects.equals(entry.getKey(), key)) {
                    entry.getValue().open = false;
                    entry.getValue().toggled = now;
                }
        // An Area is created even when folding a key that had none. It stays closed with toggled
        // unchanged unless the state flips.
        Area area = areas.computeIfAbsent(key, k -> new Area());
        if (area.open != open) { area.open = open; area.toggled = now; }
        markDirty();
        return this;
    }

    /**
     * Rebuilds rows from items on each call. Example: a comparator by name with DESC and a
     * tie-break by id sorts names Z to A, and equal names fall back to ascending id.
     */
    private void order() {
        rows = new ArrayList<>(items);
        Comparator<Object> comparator = sortColumn == null ? null : comparators.get(sortColumn);
        if (comparator != null) {
            if (sortDirection == Direction.DESC) comparator = comparator.reversed();
            if (tieBreak != null) comparator = comparator.thenComparing(tieBreak);
            rows.sort(comparator);
        }
        stale = true;
        markDirty();
    }

    // -- paging --

    private int bodyTop() { return y + padding.top() + headerHeight; }
    /**
     * Body height excludes padding and the header, floored at zero.
     */
    private int bodyHeight() { return Math.max(0, h - padding.vertical() - headerHeight); }
    /**
     * Rows per page, at least 1. Example: h 100, vertical padding 4 and header 14 give a body of
     * 82, which at rowHeight 14 is 5 rows.
     */
    private int pageSize() { return Math.max(1, bodyHeight() / rowHeight); }

    /**
     * Clamped so that a shrinking row count cannot leave the anchor beyond the last page.
     */
    @Override public int page() { return Math.min(anchor / pageSize(), pageCount() - 1); }
    /**
     * Ceiling division with a floor of 1. Example: 11 rows at 5 per page give 3 pages, and 0 rows
     * give 1.
     */
    @Override public int pageCount() { return Math.max(1, (rows.size() + pageSize() - 1) / pageSize()); }

    @Override
    public void page(int page) {
        // Out-of-range requests clamp to the first or last page. A request that lands on the
        // current page changes nothing and does not mark dirty.
        int clamped = Math.max(0, Math.min(page, pageCount() - 1));
        if (clamped == page()) return;
        // The anchor moves to the first row of the target page.
        anchor = clamped * pageSize();
        markDirty();
    }

    // -- layout --

    @Override
    protected Dim measureContent(int availW, int availH) {
        // Width 0 leaves the width to the layout. Scrolling tables ask for every row in height,
        // while paged ones ask for one row.
        return new Dim(0, headerHeight + rowHeight * (scroll ? Math.max(1, rows.size()) : 1));
    }

    @Override
    protected void arrange() {
        // Example for a paged table: 12 rows at 5 per page on page 2 gives first 10 and count 2.
        int innerW = w - padding.horizontal();
        int first = scroll ? 0 : page() * pageSize();
        int count = scroll ? rows.size() : Math.max(0, Math.min(pageSize(), rows.size() - first));

        // Cards are rebuilt only when order() marked stale or the visible window moved. Otherwise
        // existing cards, and their widget state, persist between frames.
        if (stale || first != builtFirst || count != builtCount) {
            stale = false;
            builtFirst = first;
            builtCount = count;
            rowCards.clear();
            // Area cards belong to the old row cards, so they are dropped and rebuilt lazily
            // below.
            for (Area area : areas.values()) area.card = null;
            for (int i = 0; i < count; i++) {
                Object item = rows.get(first + i);
                Card card = card(item, first + i);
                rowCards.add(card);
                try {
                    // Cells are instantiated in cells order, which lets place() pair row child i
                    // with cells.get(i). A failure is reported and leaves that row partially
                    // built.
                    for (Cell cell : cells) card.add(ui.instantiate(List.of(cell.node())));
                    if (binder != null) binder.bind(card, item);
                } catch (RuntimeException e) { ui.report(e); }
            }
        }

        // Follow the toggles, then re-measure as the scrollbar and sweeps change the span.
        long now = class_156.method_658();
        // Two passes, because the total height decides whether the scrollbar appears, and the
        // scrollbar's width changes area heights. The second pass is skipped when the width did
        // not change.
        int rowWidth = innerW;
        int total = rowCards.size() * rowHeight;
        for (int pass = 0; pass < 2; pass++) {
            total = rowCards.size() * rowHeight;
            for (Card row : rowCards) {
                Area area = areas.get(row.key);
                if (area == null) continue;
                // Progress over 150 units of the clock, clamped to 1. Reduced motion or a zero
                // toggle jumps straight to the end.
                float t = area.toggled == 0 || Motion.reduced() ? 1f
                    : Math.min(1f, (now - area.toggled) / 150f);
                // Folding runs the curve backwards. Example: at t 0.5 an opening area shows
                // CUBIC_OUT(0.5) of its height, and a folding one shows 1 minus that.
                float eased = area.open ? Easing.CUBIC_OUT.apply(t) : 1f - Easing.CUBIC_OUT.apply(t);
                // A fully folded area gives up its card and takes no height.
                if (eased <= 0f) { area.card = null; area.shown = 0; continue; }
                if (area.card == null) {
                    area.card = card(row.item, -1);
                    try {
                        for (XmlNode part : expandNodes) area.card.add(ui.instantiate(List.of(part)));
                        if (expandBinder != null) expandBinder.bind(area.card, row.item);
                    } catch (RuntimeException e) { ui.report(e); }
                }
                // Area content is always built at full size, and only the reported share shrinks.
                // draw clips the remainder.
                area.shown = Math.round(areaHeight(area.card, rowWidth) * eased);
                total += area.shown;
            }
            // Gives the scroller the visible body height and the content height, which drive
            // overflows() and the offset range.
            scroller.size(bodyHeight(), total);
            int narrowed = innerW - (scroll && scroller.overflows() ? BAR_WIDTH + 1 : 0);
            if (narrowed == rowWidth) break;
            rowWidth = narrowed;
        }

        // Columns: measured, filled, then the remainder shared by grow.
        int used = gap * Math.max(0, columns.size() - 1), weights = 0;
        for (Col column : columns) {
            column.w = switch (column.width.kind()) {
                case FIXED -> column.width.amount();
                // FILL is a percentage of the row width. Example: amount 25 of 200 gives 50.
                case FILL -> rowWidth * column.width.amount() / 100;
                case FIT  -> DrawContext.font().method_27525(column.label);
                case GROW -> 0;
            };
            used += column.w;
            if (column.width.kind() == Size.Kind.GROW) weights += column.width.amount();
        }
        // The space left after FIXED, FILL and FIT columns, never negative, is shared among GROW
        // columns by weight.
        int spare = Math.max(0, rowWidth - used), handed = 0;
        int cursor = x + padding.left();
        for (Col column : columns)
            if (column.width.kind() == Size.Kind.GROW) {
                column.w = spare * column.width.amount() / weights;
                handed += column.w;
            }
        for (Col column : columns) {
            // Integer division can leave pixels unassigned. They go one at a time to GROW columns
            // from the left. Example: spare 10 over three weight-1 columns gives 3 each, and the
            // first gets the leftover 1.
            if (column.width.kind() == Size.Kind.GROW && handed < spare) { column.w++; handed++; }
            column.x = cursor;
            cursor += column.w + gap;
        }

        // Row cards come first, then any built area cards in the order of areas.
        children.clear();
        children.addAll(rowCards);
        for (Area area : areas.values()) if (area.card != null) children.add(area.card);
        place(rowWidth);
    }

    private Card card(Object item, int index) {
        // A row card carries its absolute row index. Area cards pass -1, which paintCard and
        // picked use to tell them apart.
        Card card = new Card(this, item, keyOf.apply(item), index);
        card.ui = ui;
        card.parent = this;
        card.source = source;
        return card;
    }

    /**
     * Natural height of an area: each part's resolved height plus its vertical margins, stacked,
     * regardless of how far the sweep has got.
     */
    private static int areaHeight(Card area, int width) {
        int height = 0;
        for (Widget part : area.children())
            height += part.resolveHeight(1073741823,
                part.resolveWidth(width, 1073741823)) + part.margin.vertical();
        return height;
    }

    private void place(int rowWidth) {
        int left = x + padding.left();
        // In scrolling mode the whole stack shifts up by the scroll offset. Paged mode starts at
        // the body top.
        int cursor = bodyTop() - (scroll ? scroller.offset() : 0);
        for (Card row : rowCards) {
            row.layout(left, cursor, rowWidth, rowHeight);
            // Only as many children as there are cells get column placement. Any extra child a
            // binder adds is left where the card puts it.
            for (int i = 0; i < row.children().size() && i < cells.size(); i++) {
                Widget cell = row.children().get(i);
                Col column = columns.get(cells.get(i).column());
                int cellHeight = cell.resolveHeight(rowHeight, column.w);
                // The cell is centred vertically in its row. Example: rowHeight 14 and a cell
                // height of 9 give an offset of 2.
                cell.layout(column.x, cursor + (rowHeight - cellHeight) / 2, column.w, cellHeight);
            }
            cursor += rowHeight;
            Area area = areas.get(row.key);
            if (area != null && area.card != null) {
                // The area card and its parts are laid out at full natural height, but the next
                // row starts only area.shown below. The overlap is hidden by the clip in draw.
                area.card.layout(left, cursor, rowWidth, areaHeight(area.card, rowWidth));
                int partY = cursor;
                for (Widget part : area.card.children()) {
                    int partWidth = part.resolveWidth(rowWidth, 1073741823);
                    int partHeight = part.resolveHeight(1073741823, partWidth);
                    part.layout(left + part.margin.left(), partY + part.margin.top(), partWidth, partHeight);
                    partY += partHeight + part.margin.vertical();
                }
                cursor += area.shown;
            }
        }
    }

    // -- geometry --

    private Col headerAt(double mouseX, double mouseY) {
        // Only the header band between the top padding and the body counts. Columns are matched by
        // the x and w from the last arrange().
        if (mouseY < y + padding.top() || mouseY >= bodyTop()) return null;
        for (Col column : columns)
            if (mouseX >= column.x && mouseX < column.x + column.w) return column;
        return null;
    }

    // -- rendering --

    @Override
    protected void draw(DrawContext ctx) {
        if (paint != null) paint.paint(ctx, x, y, w, h);
        class_327 font = DrawContext.font();
        long now = class_156.method_658();
        boolean moving = false;
        for (Area area : areas.values())
            moving |= area.toggled != 0 && !Motion.reduced() && now - area.toggled < 150L;
        if (moving) markDirty();
        // When the scroller's offset moves, rows are re-placed without a full arrange, using the
        // width rule from arrange().
        if (scroller.advance(ctx.time))
            place(w - padding.horizontal() - (scroll && scroller.overflows() ? BAR_WIDTH + 1 : 0));

        // Header.
        Col over = containsMouse ? headerAt(ctx.mouseX, ctx.mouseY) : null;
        for (Col column : columns) {
            boolean sorted = column.id.equals(sortColumn);
            // A sorted column's label reserves 7 extra pixels for the chevron, so alignment
            // accounts for it.
            int labelWidth = font.method_27525(column.label) + (sorted ? 7 : 0);
            int labelX = column.align == Label.TextAlign.END ? column.x + column.w - labelWidth
                       : column.align == Label.TextAlign.CENTER ? column.x + (column.w - labelWidth) / 2
                       : column.x;
            int textY = DrawContext.inkY(y + padding.top(), headerHeight);
            // The sorted column always uses the current colour. Otherwise a hovered, sortable,
            // enabled header shows pale, and everything else is dim.
            int colour = sorted ? currentColour
                       : column == over && column.sortable && column.enabled ? paleColour : dimColour;
            if (!column.enabled) ctx.pushAlpha(0.5f);
            ctx.text(column.label, labelX, textY, colour, true);
            if (sorted) {
                // A tiny filled chevron, asset-free: ▲ for asc, flipped for desc.
                int arrowX = labelX + labelWidth - 5;
                for (int i = 0; i < 3; i++) {
                    int row = sortDirection == Direction.ASC ? i : 2 - i;
                    // Three lines of width 1, 3 and 5 are centred on the same axis. ASC puts the
                    // narrowest on top, making an upward triangle, and DESC reverses the row
                    // order.
                    ctx.fill(arrowX + 2 - i, textY + 2 + row, 1 + i * 2, 1, colour);
                }
            }
            if (!column.enabled) ctx.popAlpha();
        }

        // Rows, clipped to the body band; an open area is clipped to its sweep.
        int top = bodyTop(), bottom = top + bodyHeight();
        // Rows and areas are clipped to the inner body band so that scrolled or partial rows
        // cannot paint over the header or padding.
        ctx.pushClip(x + padding.left(), top, w - padding.horizontal(), bodyHeight());
        for (Card row : rowCards) {
            // Rows wholly outside the body are skipped. The area test below still runs for them
            // and is bounded by the outer clip.
            if (row.y + row.h > top && row.y < bottom) row.render(ctx);
            Area area = areas.get(row.key);
            if (area != null && area.card != null && area.shown > 0) {
                // The nested clip limits an area to its swept height, hiding the part of the
                // full-height layout that overlaps later rows.
                ctx.pushClip(area.card.x, area.card.y, area.card.w, area.shown);
                area.card.render(ctx);
                ctx.popClip();
            }
        }
        ctx.popClip();

        if (scroll && scroller.overflows())
            scroller.draw(ctx, x + w - padding.right() - BAR_WIDTH, top, BAR_WIDTH, false, trackColour, thumbColour);
    }

    // -- Card.Host --

    @Override
    public void paintCard(DrawContext ctx, Card card) {
        // Only row cards are washed, and selection takes precedence over hover, which takes
        // precedence over striping.
        if (card.index < 0) return; // expandable areas get no row wash
        boolean chosen = select == ItemList.Select.SINGLE
            && selected != null && Objects.equals(selected, card.key);
        if (chosen) ctx.fill(card.x, card.y, card.w, card.h, selectedColour);
        else if (card.containsMouse) ctx.fill(card.x, card.y, card.w, card.h, hoverColour);
        else if (card.index % 2 == 1) ctx.fill(card.x, card.y, card.w, card.h, altColour);
    }

    @Override
    public void picked(Card card) {
        // Area cards are not selectable. A row click selects in SINGLE mode, then toggles that
        // row's area, plays the sound and reports the item rather than the key.
        if (card.index < 0) return;
        if (select == ItemList.Select.SINGLE) selected = card.key;
        if (expand != Expand.NONE) {
            Area area = areas.get(card.key);
            expanded(card.key, area == null || !area.open);
        }
        playSound();
        if (onSelect != null) onSelect.accept(card.item);
    }

    @Override public void activated(Card card) {}
    @Override public void rightClicked(Card card) {}

    // -- interaction --

    @Override
    public String describe() { return "<table> '" + id + "'"; }

    @Override
    public Widget hit(double mouseX, double mouseY) {
        if (!visible || !contains(mouseX, mouseY)) return null;
        // Header and padding hits return the table itself, so mouseDown and click can look up
        // headerAt.
        if (mouseY < bodyTop() || mouseY >= bodyTop() + bodyHeight()) return this; // header and padding
        for (Card row : rowCards) {
            Widget found = row.hit(mouseX, mouseY);
            Area area = areas.get(row.key);
            // An area is hit-tested only above the bottom of its visible sweep, so clicks on the
            // clipped-away part fall through.
            if (found == null && area != null && area.card != null && mouseY < area.card.y + area.shown)
                found = area.card.hit(mouseX, mouseY);
            if (found != null) return found;
        }
        return this;
    }

    @Override
    public boolean mouseDown(Click click) {
        Col column = headerAt(click.x(), click.y());
        // Claims the press only for the left button on a sortable, enabled header.
        return click.button() == 0 && column != null && column.sortable && column.enabled;
    }

    @Override
    public void click(Click click) {
        Col column = headerAt(click.x(), click.y());
        if (column == null || !column.sortable || !column.enabled) return;
        // Clicking the sorted column flips its direction. Clicking another column starts at that
        // column's firstSort.
        sort(column.id, column.id.equals(sortColumn)
            ? (sortDirection == Direction.ASC ? Direction.DESC : Direction.ASC)
            : column.firstSort);
        playSound();
        // onSort receives the state that sort() just stored.
        if (onSort != null) onSort.accept(sortColumn, sortDirection);
    }

    @Override
    public boolean wheel(double mouseX, double mouseY, double amount) {
        // Each wheel notch scrolls two rows. A positive amount moves the offset up.
        if (scroll) return scroller.scrollBy(-amount * rowHeight * 2);
        int before = page();
        // A downward wheel (negative amount) goes to the next page.
        page(before + (amount < 0 ? 1 : -1));
        // At the first or last page nothing changes and the wheel event is reported as unhandled.
        return page() != before;
    }

    @Override public boolean focusable() { return select == ItemList.Select.SINGLE; }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Page keys work without focus or selection. In paged mode they are always consumed, even
        // at the ends.
        if (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN) {
            int direction = key == GLFW.GLFW_KEY_PAGE_UP ? -1 : 1;
            if (scroll) return scroller.page(direction);
            page(page() + direction);
            return true;
        }
        // Arrow navigation needs focus, SINGLE selection and at least one row.
        if (!focused || select != ItemList.Select.SINGLE || rows.isEmpty()) return false;
        if (key != GLFW.GLFW_KEY_UP && key != GLFW.GLFW_KEY_DOWN) return false;
        int at = -1;
        for (int i = 0; i < rows.size() && at < 0; i++)
            if (Objects.equals(selected, keyOf.apply(rows.get(i)))) at = i;
        // With nothing selected, either arrow picks the first row of the current page, or row 0
        // when scrolling.
        int next = at < 0 ? (scroll ? 0 : page() * pageSize()) : at + (key == GLFW.GLFW_KEY_UP ? -1 : 1);
        // Moving past either end is consumed but changes nothing.
        if (next < 0 || next >= rows.size()) return true;
        selected = keyOf.apply(rows.get(next));
        if (scroll) {
            // Scroll position of the target row: its row offset plus the shown heights of the open
            // areas above it. Example: row 3 at height 14 below one area showing 40 gives 82.
            int offset = next * rowHeight;
            for (int i = 0; i < next; i++) {
                Area area = areas.get(keyOf.apply(rows.get(i)));
                if (area != null) offset += area.shown;
            }
            scroller.reveal(offset, rowHeight);
        }
        else page(next / pageSize());
        // Keyboard selection reports the item, as a click does, but plays no sound and does not
        // toggle areas.
        if (onSelect != null) onSelect.accept(rows.get(next));
        return true;
    }

    // -- state --

    private record State(Set<Object> open, double offset, int anchor) {}

    @Override
    public Object saveState() {
        // Only open areas are saved, along with the scroller's target offset and the page anchor.
        Set<Object> open = new HashSet<>();
        for (Map.Entry<Object, Area> entry : areas.entrySet())
            if (entry.getValue().open) open.add(entry.getKey());
        return new State(open, scroller.target(), anchor);
    }

    @Override
    public void restoreState(Object saved) {
        if (!(saved instanceof State state)) return;
        // Restored areas replace any existing entry for the key. With toggled left at zero they
        // show fully open without a sweep.
        for (Object key : state.open()) {
            Area area = new Area();
            area.open = true;
            areas.put(key, area);
        }
        // The saved offset is applied through scrollTo, and markDirty then forces layout with the
        // restored state.
        scroller.scrollTo(state.offset(), true);
        anchor = state.anchor();
        markDirty();
    }
}
