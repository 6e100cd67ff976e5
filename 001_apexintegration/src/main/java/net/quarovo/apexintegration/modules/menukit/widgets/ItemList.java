package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.CardPainter;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.Painter;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;
import org.lwjgl.glfw.GLFW;

/**
 * Abstract base for paged, card-based collections. Its layouts are pure arrangers of
 * the same {@link Card} primitive and share all the behaviour here: a fixed page window,
 * paging (via {@link Paged}), the selection model, keyboard nav, and lazy item-to-card
 * building.
 *
 * <p>A layout differs in two things only: {@link #geometry()} (the column count and the
 * card size for a given rectangle) and {@link #place(Card,int)} (a card's slot within
 * the page).
 *
 * <p>Selection is <b>stable across pages and sorts</b>: it tracks the item it points at
 * by its {@link #items keyer}, never its slot, so flipping a page or re-sorting doesn't
 * move the highlight onto a different item.
 */
@Environment(EnvType.CLIENT)
public abstract class ItemList extends WidgetGroup implements Paged, Card.Host {

    /** The {@code select} attr: {@code single} = one card highlighted; {@code none} = display only. */
    public enum Select { SINGLE, NONE }

    /**
     * The declarative attributes all layouts share -- {@code template} / {@code select}
     * / {@code paint}.
     */
    public static final AttrTable<ItemList> ATTRS = AttrTable.extend(Widget.ATTRS, ItemList.class)
            .add("template", AttrTable.NAME, null, (list, s) -> list.template = s)
            .add("select", AttrTable.oneOf(Select.class), null, (list, s) -> list.select = s)
            .add("paint", AttrTable.PAINTER, null, (list, s) -> list.paint = s);

    /** The declared card template id; instantiated into each card on the build pass. */
    private String template;
    private Select select = Select.SINGLE;

    /**
     * Wires up {@code template=} to its card fragment.
     */
    @Override
    public void buildChildren(XmlNode node, WidgetFactory factory) {
        // No static children -- the cards are built from the template + items.
        for (XmlNode child : node.children()) {
            // Each stray child is reported on its own and then ignored, so the build carries on.
            factory.error(child, "<" + node.name() + "> takes no children; its cards come from its template");
        }
        if (template != null) {
            // The fragment is resolved once here; every rebuild in arrange() instantiates these
            // same nodes again into each new card.
            templateNodes = factory.template(template, node);
        }
    }

    /** The {@code template=} fragment nodes, instantiated into each card; null if unset. */
    private java.util.List<XmlNode> templateNodes;

    /** The painter drawn behind each card; null paints nothing. */
    protected Painter cardPainter;

    /** Applies this layout's column/card sizing for the current bounds. */
    protected abstract void geometry();
    /** Places the card at page-slot {@code i} within the current geometry. */
    protected abstract void place(Card card, int i);

    /** Cards per page -- the page window; must be {@code >= 1}. */
    public abstract int pageSize();

    /** Columns to step vertically over (matches the card placement) -- 1 for a list. */
    protected int columns() { return 1; }

    /**
     * Whether every item shows on one continuous page instead of fixed windows. Paging
     * stays available; a geometry reflow re-fits the cards without re-slicing the page.
     * The default is the fixed window ({@code false}).
     */
    protected boolean showsAll() { return false; }

    /** Invoked after a selection stride moves to item {@code idx}, so a layout can scroll
     *  that item into view. */
    protected void reveal(int idx) {}

    private List<Object> items = List.of();
    /**
     * This is the identity until items() supplies a keyer, so until then the keys are the items
     * themselves.
     */
    private Function<Object, Object> keyOf = o -> o;
    private Binder<Object> binder;
    private Object selected;
    private Consumer<Object> onSelect, onActivate, onRightClick;
    private IntConsumer onPage;
    private Pager pager;
    /** First absolute item on the page. */
    private int anchor;
    /**
     * stale starts true and builtFirst/builtCount start at -1, so the first arrange always builds.
     * items() sets stale again to force a rebuild even when the shown range is unchanged.
     */
    private boolean stale = true;
    private int builtFirst = -1;
    private int builtCount = -1;
    /** The page window used by the last arrange -- a change means the reflow re-sliced the page. */
    private int laidOutSize;

    /**
     * Binds a card to its item. {@link ItemList} builds the card, instantiates the
     * {@code template}, then calls this -- so the binder fills in content without
     * constructing widgets itself.
     */
    public interface Binder<T> {
        void bind(Card card, T item);
    }

    /**
     * Supplies the items (snapshot). {@code keyOf} maps an item to a stable identity,
     * used for the selection and sort-stability; {@code binder} wires each card. Typed at
     * the call site, erased internally. Cards are built lazily on the next layout pass.
     */
    public <T> ItemList items(List<T> items, Function<T, Object> keyOf, Binder<T> binder) {
        // The list is copied, so later edits to the caller's list don't reach the cards. The
        // anchor is kept and page() clamps it if the list shrank. The selection is held by key, so
        // it survives while its item is still present.
        this.items = new ArrayList<>(items);
        this.keyOf = (Function<Object, Object>) keyOf;
        this.binder = (Binder<Object>) binder;
        this.stale = true;
        markDirty();
        return this;
    }

    public int count() {
        return items.size();
    }

    // --- selection ---

    /** Selects the item with this key. */
    public ItemList select(Object key) {
        // This sets the key only. It fires no onSelect, requests no redraw and doesn't move the
        // page to show the item.
        this.selected = key;
        return this;
    }

    public Object selected() {
        return selected;
    }

    public <T> ItemList onSelect(Consumer<T> h) {
        this.onSelect = (Consumer<Object>) (Consumer<?>) h;
        return this;
    }

    public <T> ItemList onActivate(Consumer<T> h) {
        this.onActivate = (Consumer<Object>) (Consumer<?>) h;
        return this;
    }

    public <T> ItemList onRightClick(Consumer<T> h) {
        this.onRightClick = (Consumer<Object>) (Consumer<?>) h;
        return this;
    }

    /**
     * The page's pager: each layout pass tells it this list's page count through
     * {@link Pager#fit}, so a pager with a collapse callback hides while one page is enough.
     */
    public ItemList pager(Pager pager) {
        this.pager = pager;
        markDirty();
        return this;
    }

    /** Fires after the page turns, with the newly-shown {@link #page()}. */
    public ItemList onPage(IntConsumer h) {
        this.onPage = h;
        return this;
    }

    // --- Paged ---

    @Override
    public int page() {
        // The anchor leads; round it down to a page slot so the nav arrows still step a
        // whole page at a time.
        return Math.min(anchor / pageSize(), pageCount() - 1);
    }

    @Override
    public int pageCount() {
        // Ceiling division with a floor of 1. For example, 25 items at 10 per page gives 3. No
        // items still gives 1 page, so page() never drops below 0.
        return Math.max(1, (items.size() + pageSize() - 1) / pageSize());
    }

    @Override
    public void page(int page) {
        // Out-of-range requests clamp instead of failing. Asking for the current page fires no
        // onPage and marks nothing dirty.
        int target = Math.max(0, Math.min(page, pageCount() - 1));
        if (target == page()) return;
        // Snaps the anchor to the first item of the page.
        anchor = target * pageSize();
        markDirty();
        if (onPage != null) onPage.accept(target);
    }

    // --- layout ---

    @Override
    protected void arrange() {
        geometry();
        // The page count is known once the geometry has set the page size.
        if (pager != null) pager.fit(pageCount());

        // A fixed-window layout whose page size changed with the geometry announces the
        // page again.
        int size = showsAll() ? laidOutSize : pageSize();
        // laidOutSize starts at 0, so the first fixed-window arrange always announces its page.
        // With showsAll() the size equals laidOutSize, so this never fires.
        if (size != laidOutSize) {
            laidOutSize = size;
            if (onPage != null) onPage.accept(page());
        }

        // Rebuild the cards only when the items or the shown range changed; a refit
        // within the same range keeps the existing cards.
        int first = showsAll() ? 0 : page() * pageSize();
        // For example, 25 items on page 2 at 10 per page gives first 20 and count 5. The max(0)
        // keeps count from going negative.
        int count = showsAll() ? items.size()
                : Math.max(0, Math.min(pageSize(), items.size() - first));
        if (stale || first != builtFirst || count != builtCount) {
            stale = false;
            builtFirst = first;
            builtCount = count;

            // Every rebuild drops all the old cards. The selection survives because it is held by
            // key, not by card.
            children.clear();
            for (int i = 0; i < count; i++) {
                Object item = items.get(first + i);
                Card card = new Card(this, item, keyOf.apply(item), first + i);
                // Wire the card into the tree before the template is instantiated into it.
                card.ui = ui;
                card.parent = this;
                card.source = this.source;
                children.add(card);
                // A template or binder failure is reported, and the card stays in the list
                // half-built. The remaining cards still build.
                try {
                    if (templateNodes != null) card.add(ui.instantiate(templateNodes));
                    if (binder != null) binder.bind(card, item);
                } catch (RuntimeException e) {
                    ui.report(e);
                }
            }
        }

        // This runs on every arrange, including when cards are kept, so a geometry change
        // re-places them. i is the page slot, not the item index.
        for (int i = 0; i < children.size(); i++) {
            place((Card) children.get(i), i);
        }
    }

    @Override
    public String describe() {
        return "<" + tag + "> '" + id + "'";
    }

    // --- Card.Host ---

    @Override
    public void paintCard(DrawContext ctx, Card card) {
        if (cardPainter == null) return;
        if (cardPainter instanceof CardPainter rings) {
            // Under Select.NONE no card ever shows as selected, even if a key was set through
            // select().
            boolean sel = select == Select.SINGLE && selected != null && Objects.equals(selected, card.key);
            // The selected card shows a selected state, keeping its equipped marker.
            rings.state = !sel ? card.state()
                    : (card.state() == CardState.EQUIPPED ? CardState.SELECTED_EQUIPPED : CardState.SELECTED);
        }
        cardPainter.paint(ctx, card.x, card.y, card.w, card.h);
    }

    @Override
    public void picked(Card card) {
        // onSelect and the sound fire under Select.NONE too; only storing the key is skipped.
        if (select == Select.SINGLE) selected = card.key;
        playSound();
        if (onSelect != null) onSelect.accept(card.item);
    }

    @Override
    public void activated(Card card) {
        if (onActivate != null) onActivate.accept(card.item);
    }

    @Override
    public void rightClicked(Card card) {
        if (onRightClick != null) onRightClick.accept(card.item);
    }

    // --- keyboard nav (scrolls the page to keep the highlight on it) ---

    /** Absolute index of the selected item, or -1. */
    private int selectedIndex() {
        return selected == null ? -1 : itemIndex(selected);
    }

    /** Absolute index of the item keyed {@code key} by {@code keyOf}, or -1. */
    protected int itemIndex(Object key) {
        for (int i = 0; i < items.size(); i++) {
            // This is a linear scan that applies keyOf to every item on each call. With duplicate
            // keys, the first match wins.
            if (java.util.Objects.equals(key, keyOf.apply(items.get(i)))) return i;
        }
        return -1;
    }

    @Override
    public boolean wheel(double mouseX, double mouseY, double amount) {
        // Wheel pages back/forward.
        int before = page();
        // A negative amount turns forward. The method returns false at the first or last page, so
        // the wheel can pass on to another handler.
        page(before + (amount < 0 ? 1 : -1));
        return page() != before;
    }

    @Override
    public boolean focusable() {
        return select == Select.SINGLE;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // PgUp / PgDn turn a page.
        if (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN) {
            // This is handled before the focus check, so the paging keys work unfocused and under
            // Select.NONE. They are consumed even on the edge page.
            page(page() + (key == GLFW.GLFW_KEY_PAGE_UP ? -1 : 1));
            return true;
        }
        if (!focused || select != Select.SINGLE || items.isEmpty()) return false;
        // This is also -1 when the selected key no longer matches any item, so navigation restarts
        // at the first item on the page.
        int cur = selectedIndex();
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (cur >= 0 && onActivate != null) onActivate.accept(items.get(cur));
            // Returns false when nothing is selected, letting Enter pass on.
            return cur >= 0;
        }
        int step = switch (key) {
            // In a single column, left and right yield 0, so the key goes unhandled.
            case GLFW.GLFW_KEY_LEFT -> columns() > 1 ? -1 : 0;
            case GLFW.GLFW_KEY_RIGHT -> columns() > 1 ? 1 : 0;
            case GLFW.GLFW_KEY_UP -> -columns();
            case GLFW.GLFW_KEY_DOWN -> columns();
            default -> 0;
        };
        if (step == 0) return false;
        // No selection yet: start from the first card on the page.
        int next = cur < 0 ? page() * pageSize() : cur + step;
        if (next < 0 || next >= items.size()) return true; // at the edge -- eat, don't leak
        // Stored as a key, so the highlight follows the item through later re-sorts.
        selected = keyOf.apply(items.get(next));
        // A fixed-window layout pages a whole page at a time; one that shows all items
        // instead scrolls this one item into view via reveal().
        if (!showsAll()) page(next / pageSize());
        reveal(next);
        playSound();
        if (onSelect != null) onSelect.accept(items.get(next));
        return true;
    }

    // --- view state ---

    @Override
    public Object saveState() {
        // Only the anchor is saved; the selection is not part of the view state.
        return anchor;
    }

    @Override
    public void restoreState(Object state) {
        // Any state that is not an Integer is ignored. The anchor is not clamped here; page()
        // clamps it when read.
        if (state instanceof Integer i) {
            anchor = i;
            markDirty();
        }
    }
}
