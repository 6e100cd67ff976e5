package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import org.lwjgl.glfw.GLFW;

/** A uniform, multi-column grid of {@link Card}s; the columns fill the offered width. */
@Environment(EnvType.CLIENT)
public class CardGrid extends ItemList {

    /**
     * Every attribute but gap stores its value unchecked; gap parses its own text and rejects
     * anything other than one or two whole numbers.
     */
    public static final AttrTable<CardGrid> ATTRS = AttrTable
            .extend(ItemList.ATTRS, CardGrid.class)
            .add("card", AttrTable.PAIR, null,
                    (g, p) -> g.card = p)
            .add("gap", AttrTable.NAME, null, CardGrid::gap)
            .add("fill", AttrTable.BOOL, null,
                    (g, b) -> g.fill = b)
            .add("min-columns", AttrTable.INT, null,
                    (g, i) -> g.minColumns = i)
            .add("min-rows", AttrTable.INT, null,
                    (g, i) -> g.minRows = i)
            .add("card-paint", AttrTable.NAME, null,
                    (g, n) -> g.cardPaint = n)
            .add("scroll", AttrTable.BOOL, null,
                    (g, b) -> g.scroll = b)
            .add("scroll-step", AttrTable.INT, null,
                    (g, i) -> g.scrollStep = i)
            .add("max-card-height", AttrTable.INT, null,
                    (g, i) -> g.maxCardHeight = i)
            .add("balance", AttrTable.BOOL, null,
                    (g, b) -> g.balance = b);

    /**
     * A scrolling grid keeps BAR_WIDTH + BAR_GAP = 5 px at the right for its bar; this comes off
     * the inner width only when scroll is set.
     */
    private static final int BAR_WIDTH = 3;
    private static final int BAR_GAP = 2;

    /** Preferred card size. */
    private Dim card = new Dim(52, 62);
    /** Horizontal and vertical separation. */
    private int gapX = 4;
    private int gapY = 4;
    /** Stretch the columns to use up the whole width. */
    private boolean fill = true;
    /** The grid never draws fewer columns/rows than this, even if they will not fit. */
    private int minColumns = 4;
    private int minRows = 2;
    /** Named painter drawn behind every card; "none" for no painter. */
    private String cardPaint = "card";

    /** Scroll rather than grow: cards keep their size and columns and scroll past rows. */
    private boolean scroll;
    private int scrollStep = 24;
    /** When everything fits on one page, shrink the column/row counts to what the items need. */
    private boolean balance;
    /**
     * Applies only to paged grids, and only as a ceiling above card.h(): a value below the
     * preferred card height has no effect.
     */
    private int maxCardHeight = Integer.MAX_VALUE;
    private final Scroller scroller = new Scroller();
    /** The bar colours, copied from the theme's scroller tokens at build time. */
    private int trackColour, thumbColour, thumbHoverColour;
    /** A gradient down the thumb when set; null = flat {@link #thumbColour}. */
    private int[] thumbStops;
    /** Key of the card to reveal at the next arrange, and whether to centre it. Cleared once used. */
    private Object pendingKey;
    private boolean pendingCentre;

    /**
     * Derived by geometry(); columns and rows stay at least 1 before the first layout, so
     * pageSize() and place() never divide by zero.
     */
    private int columns = 1, rows = 1;
    private int cardWidth;
    /**
     * Pixels left over when the inner width does not divide evenly. It is always below columns,
     * and the first spareW columns each take one.
     */
    private int spareW;
    private int cardHeight;
    private int rowHeight;
    private int originX, originY;

    @Override
    public AttrTable<? extends CardGrid> attrs() {
        return ATTRS;
    }

    /**
     * "4" sets both gaps to 4 and "4 6" sets gapX 4 and gapY 6. Empty or non-numeric text throws.
     */
    private void gap(String raw) {
        String[] parts = raw.trim().split("\\s+");
        try {
            gapX = Integer.parseInt(parts[0]);
            gapY = parts.length > 1 ? Integer.parseInt(parts[1]) : gapX;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("expected one or two whole numbers");
        }
        if (parts.length > 2) throw new IllegalArgumentException("expected one or two whole numbers");
    }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        // The painter is looked up again on every build, so it follows the current theme; "none"
        // draws no card background.
        cardPainter = cardPaint.equals("none") ? null : Painters.parse(cardPaint, theme);
        trackColour = theme.colour("scroll-track");
        thumbColour = theme.colour("scroll-thumb");
        thumbHoverColour = theme.colour("scroll-thumb-hover");
    }

    public CardGrid card(Dim card) {
        // Marks the grid dirty only when the size actually changes, so repeated calls with an
        // equal size cost no relayout.
        if (!this.card.equals(card)) {
            this.card = card;
            markDirty();
        }
        return this;
    }

    /** Paint the thumb with a gradient from the first colour at the top, the last at the bottom. */
    public CardGrid thumb(int[] stops) {
        // A non-null array must hold at least one stop. It is first read when the bar is drawn.
        thumbStops = stops;
        return this;
    }

    @Override
    public int columns() {
        return columns;
    }

    public int rows() {
        return rows;
    }

    @Override
    public int pageSize() {
        return columns * rows;
    }

    /** A scrolling grid shows all its items; it scrolls rather than pages. */
    @Override
    protected boolean showsAll() {
        return scroll;
    }

    /** The cells fill the inner width, spreading any remainder across columns. */
    public int cardX(int column) {
        // With innerW 230, gapX 4 and 4 columns, cards are 54 wide with spareW 2, so columns start
        // at 0, 59, 118 and 176.
        return originX + column * (cardWidth + gapX) + Math.min(column, spareW);
    }

    public int cardY(int row) {
        // Centres the card vertically in its row whenever the card is shorter than the row.
        return originY + row * (rowHeight + gapY) + (rowHeight - cardHeight) / 2;
    }

    /** The current card size. */
    public Dim cardSize() {
        return new Dim(cardWidth, cardHeight);
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        // With the defaults, 4 * 52 + 3 * 4 = 220 wide (225 when scrolling) and 2 * 62 + 4 = 128
        // high.
        return new Dim(minColumns * card.w() + gapX * (minColumns - 1)
                + (scroll ? BAR_WIDTH + BAR_GAP : 0),
                minRows * card.h() + gapY * (minRows - 1));
    }

    @Override
    protected void geometry() {
        int innerW = w - padding.horizontal() - (scroll ? BAR_WIDTH + BAR_GAP : 0);
        int innerH = h - padding.vertical();
        // Adding one gap lets n cards share n - 1 gaps. With innerW 230 that gives (230 + 4) / (52
        // + 4) = 4 columns.
        columns = Math.max(minColumns, (innerW + gapX) / (card.w() + gapX));
        rows = Math.max(minRows, (innerH + gapY) / (card.h() + gapY));

        // Balance: when everything fits on one page, shrink the counts to what the items need.
        if (balance && !scroll && count() > 0 && count() <= columns * rows) {
            // With 5 items and 2 rows this gives ceil(5/2) = 3 columns (raised to minColumns),
            // then rows = ceil(5/columns).
            columns = Math.max(minColumns, (count() + rows - 1) / rows);
            rows = Math.max(minRows, (count() + columns - 1) / columns);
        }

        // With fill the cells stretch over the inner area; otherwise they keep the card size.
        cardWidth = fill ? (innerW - gapX * (columns - 1)) / columns : card.w();
        rowHeight = fill ? (innerH - gapY * (rows - 1)) / rows : card.h();
        // A scrolling grid uses the full row height; otherwise the card is capped at maxCardHeight.
        cardHeight = scroll ? rowHeight : Math.min(rowHeight, Math.max(card.h(), maxCardHeight));
        // The remainder after integer division. place() and cardX() spread it one pixel per
        // column.
        spareW = fill ? innerW - (cardWidth * columns + gapX * (columns - 1)) : 0;
        // Leftover height is split above and below the grid to centre it. A scrolling grid starts
        // at the top.
        int spareH = (fill && !scroll) ? innerH - (rowHeight * rows + gapY * (rows - 1)) : 0;
        originX = x + padding.left();
        originY = y + padding.top() + spareH / 2;

        if (scroll) {
            int lines = (count() + columns - 1) / columns;
            // Content height uses the same pitch as revealRow(). Zero items give 0, not -gapY.
            scroller.size(innerH, Math.max(0, lines * (cardHeight + gapY) - gapY));
        }
    }

    @Override
    protected void arrange() {
        // Paged: resolve the page before positioning. Scrolling: place first, then scroll to the
        // card and place the cards again at the new offset.
        if (scroll || pendingKey == null) {
            super.arrange();
            if (scroll && pendingKey != null) {
                int index = indexOf(pendingKey);
                // The key is cleared before the lookup, so a key with no built card is dropped,
                // not retried.
                pendingKey = null;
                if (index < 0) return;
                revealRow(index, pendingCentre, true);
                // The reveal moved the offset, so the cards are placed again with it.
                for (int i = 0; i < children.size(); i++) place((Card) children.get(i), i);
            }
            return;
        }
        // pageSize() depends on columns and rows, so geometry must run before the key is turned
        // into a page.
        geometry();
        int index = itemIndex(pendingKey);
        pendingKey = null;
        if (index >= 0) page(index / pageSize());
        super.arrange();
    }

    @Override
    protected void place(Card card, int slot) {
        int col = slot % columns;
        card.layout(cardX(col), cardY(slot / columns) - (scroll ? scroller.offset() : 0),
                cardWidth + (col < spareW ? 1 : 0), cardHeight);
    }

    /** Index of the card with {@code key}, or -1. */
    private int indexOf(Object key) {
        // Searches only the cards built so far.
        for (var child : children) {
            if (child instanceof Card c && Objects.equals(c.key, key)) return c.index;
        }
        return -1;
    }

    /** Bring the card with this key into view. The jump waits for layout to be current. */
    public CardGrid reveal(Object key, boolean centre) {
        pendingKey = key;
        pendingCentre = centre;
        markDirty();
        return this;
    }

    // Only a scrolling grid acts here; it nudges the card's row into view.
    @Override
    protected void reveal(int index) {
        if (scroll) revealRow(index, false, false);
    }

    private void revealRow(int index, boolean centre, boolean instant) {
        // Row top in content space. max(1, ...) guards the division before the first geometry().
        int top = (index / Math.max(1, columns)) * (cardHeight + gapY);
        if (centre) {
            int viewport = h - padding.vertical();
            // A viewport of 200 and a card of 62 put the row 69 px below the viewport top.
            scroller.scrollTo(top - (viewport - cardHeight) / 2.0, instant);
        } else {
            scroller.reveal(top, cardHeight);
        }
    }

    /** Snap to the top. */
    public CardGrid scrollTop() {
        scroller.scrollTo(0, true);
        return this;
    }

    private boolean overBar(double mouseX, double mouseY) {
        int barX = x + w - padding.right() - BAR_WIDTH;
        // The bar counts only when scrolling and the content overflows; otherwise clicks there go
        // to the cards.
        return scroll && scroller.overflows()
                && mouseX >= barX && mouseX < barX + BAR_WIDTH
                && mouseY >= y + padding.top() && mouseY < y + h - padding.bottom();
    }

    @Override
    protected void draw(DrawContext ctx) {
        if (!scroll) {
            super.draw(ctx);
            return;
        }
        if (paint != null) paint.paint(ctx, x, y, w, h);
        // Advance the scroll motion; only rewrite positions when the offset actually moved.
        if (scroller.advance(ctx.time)) {
            // Cards are moved only when the offset changes, not on every frame.
            for (int i = 0; i < children.size(); i++) place((Card) children.get(i), i);
        }

        int top = y + padding.top();
        int bottom = y + h - padding.bottom();
        // The clip stops before the bar column, so cards never draw under the bar.
        ctx.pushClip(x + padding.left(), top,
                w - padding.horizontal() - BAR_WIDTH - BAR_GAP, bottom - top);
        for (Widget child : children) {
            // Cards entirely outside the viewport are not rendered.
            if (child.y + child.h > top && child.y < bottom) child.render(ctx);
        }
        ctx.popClip();

        if (!scroller.overflows()) return;
        int barX = x + w - padding.right() - BAR_WIDTH;
        boolean lit = scroller.dragging() || overBar(ctx.mouseX, ctx.mouseY);
        if (thumbStops == null) {
            scroller.draw(ctx, barX, top, BAR_WIDTH, false, trackColour,
                    lit ? thumbHoverColour : thumbColour);
            return;
        }
        // The thumb is drawn by hand so it can carry a gradient; the Scroller still owns geometry.
        ctx.fill(barX, top, BAR_WIDTH, bottom - top, trackColour);
        int start = scroller.thumbStart();
        int length = scroller.thumbLength();
        for (int i = 0; i < length; i++) {
            // A one-pixel thumb takes the first stop, avoiding a division by zero.
            float t = length <= 1 ? 0f : i / (float) (length - 1);
            ctx.fill(barX, top + start + i, BAR_WIDTH, 1, stopAt(thumbStops, t));
        }
    }

    /** The colour at {@code t} (0–1) along a stop list, blending between neighbours. */
    private static int stopAt(int[] stops, float t) {
        // A single stop is flat. The array must not be empty.
        if (stops.length == 1) return stops[0];
        float idx = Math.max(0, Math.min(1, t)) * (stops.length - 1);
        // Capping at length - 2 makes t = 1 land on the last stop with f = 1. With 3 stops, t =
        // 0.75 gives i = 1 and f = 0.5.
        int i = Math.min((int) idx, stops.length - 2);
        float f = idx - i;
        int a = stops[i];
        int b = stops[i + 1];
        int r = Math.round(((a >> 16) & 0xff) * (1 - f) + ((b >> 16) & 0xff) * f);
        int g = Math.round(((a >> 8) & 0xff) * (1 - f) + ((b >> 8) & 0xff) * f);
        int bl = Math.round((a & 0xff) * (1 - f) + (b & 0xff) * f);
        // Only red, green and blue blend; the result is always opaque, whatever alpha the stops
        // carry.
        return 0xff000000 | (r << 16) | (g << 8) | bl;
    }

    @Override
    public Widget hit(double mouseX, double mouseY) {
        if (!scroll) return super.hit(mouseX, mouseY);
        if (!visible || !contains(mouseX, mouseY)) return null;
        // The bar and the padding bands above and below the viewport belong to the grid itself.
        if (overBar(mouseX, mouseY) || mouseY < y + padding.top() || mouseY >= y + h - padding.bottom()) {
            // Cards scrolled under the top or bottom padding cannot take clicks there.
            return this;
        }
        for (Widget child : children) {
            Widget hit = child.hit(mouseX, mouseY);
            if (hit != null) return hit;
        }
        return this;
    }

    @Override
    public boolean mouseDown(Click click) {
        if (click.button() != 0 || !overBar(click.x(), click.y())) return false;
        // The press position is measured from the top of the track.
        scroller.press(click.y() - y - padding.top());
        return true;
    }

    @Override
    public void mouseDrag(Click click, double deltaX, double deltaY) {
        scroller.drag(deltaY);
    }

    @Override
    public void mouseUp(Click click) {
        scroller.release();
    }

    /**
     * Wheel amounts are negated, so scrolling up lowers the offset; one notch moves scrollStep
     * pixels (24 by default).
     */
    @Override
    public boolean wheel(double mouseX, double mouseY, double amount) {
        // A paged grid leaves the wheel to the list.
        return scroll ? scroller.scrollBy(-amount * scrollStep) : super.wheel(mouseX, mouseY, amount);
    }

    // A scrolling grid pages its viewport with PgUp/PgDn.
    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (scroll && key == GLFW.GLFW_KEY_PAGE_UP) return scroller.page(-1);
        if (scroll && key == GLFW.GLFW_KEY_PAGE_DOWN) return scroller.page(1);
        return super.keyPressed(key, scanCode, modifiers);
    }

    // Saved state of a scrolling grid: the paging state plus the scroll offset.
    private record State(Object paging, double offset) {}

    @Override
    public Object saveState() {
        // The scroll target is saved, not the current position, so a save taken mid-animation
        // restores the destination.
        return scroll ? new State(super.saveState(), scroller.target()) : super.saveState();
    }

    @Override
    public void restoreState(Object state) {
        if (state instanceof State s) {
            super.restoreState(s.paging());
            // No animation.
            scroller.scrollTo(s.offset(), true);
        } else {
            super.restoreState(state);
        }
    }
}
