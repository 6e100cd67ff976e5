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

/**
 * An {@link ItemList} laid out as a grid of cards. The column and row counts follow from the
 * widget's own size; the grid either pages through its items or, with {@code scroll}, scrolls
 * vertically with a slim scrollbar on the right.
 *
 * Card positions are the widget's own concern and are set in {@link #place}.
 */
@Environment(EnvType.CLIENT)
public class CardGrid extends ItemList {
	public static final AttrTable<CardGrid> ATTRS = AttrTable.extend(ItemList.ATTRS, CardGrid.class)
		//* One card's size in pixels. The column count falls out of the widget's own width; {@code fill}
		//* stretches the cards to take up the widget instead of leaving the pixels over.
		.add("card", AttrTable.PAIR, null, (c, v) -> c.card = v)
		//* The gap between cards: {@code 6} for both axes, or {@code 6 4} for {@code x y}.
		.add("gap", AttrTable.NAME, null, CardGrid::gap)
		.add("fill", AttrTable.BOOL, null, (c, v) -> c.fill = v)
		//* A floor on the column count.
		.add("min-columns", AttrTable.INT, null, (c, v) -> c.minColumns = v)
		.add("min-rows", AttrTable.INT, null, (c, v) -> c.minRows = v)
		//* The card's frame. {@code none} for cards painted wholly by their own children.
		.add("card-paint", AttrTable.NAME, null, (c, v) -> c.cardPaint = v)
		//* Scroll vertically instead of paging: the grid fills the widget it is given and gains a
		//* slim scrollbar when its cards outgrow it; the wheel scrolls by {@code scroll-step} pixels.
		.add("scroll", AttrTable.BOOL, null, (c, v) -> c.scroll = v)
		.add("scroll-step", AttrTable.INT, null, (c, v) -> c.scrollStep = v);

	private static final int BAR_WIDTH = 3;
	private static final int BAR_GAP = 2;

	private Dim card = new Dim(52, 62);
	private int gapX = 4, gapY = 4;
	private boolean fill = true;
	private int minColumns = 4;
	private int minRows = 2;
	private String cardPaint = "card";

	/** Scroll vertically instead of paging; the wheel and Page Up/Page Down move the view. */
	private boolean scroll;
	private int scrollStep = 24;
	private final Scroller scroller = new Scroller();
	private int trackColour, thumbColour, thumbHoverColour;
	/**
	 * The thumb's colours along its length, as a stop list. Null falls back to the theme's
	 * {@code scroll-thumb} colour.
	 */
	private int[] thumbStops;

	/** A key to be visible once the grid has laid itself out. */
	private Object pendingKey;
	/** Centre the row it is on, instead of only just finding it. */
	private boolean pendingCentre;

	private int columns = 1, rows = 1;
	private int cardWidth, cardHeight;
	private int originX, originY;

	@Override public AttrTable<? extends CardGrid> attrs() { return ATTRS; }

	private void gap(String raw) {
		String[] f = raw.trim().split("\\s+");
		try {
			this.gapX = Integer.parseInt(f[0]);
			this.gapY = f.length > 1 ? Integer.parseInt(f[1]) : this.gapX;
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("expected one or two whole numbers");
		}
		if (f.length > 2) throw new IllegalArgumentException("expected one or two whole numbers");
	}

	@Override public void onBuild(Theme theme) {
		super.onBuild(theme);
		this.cardPainter = this.cardPaint.equals("none") ? null : Painters.parse(this.cardPaint, theme);
		this.trackColour = theme.colour("scroll-track");
		this.thumbColour = theme.colour("scroll-thumb");
		this.thumbHoverColour = theme.colour("scroll-thumb-hover");
	}

	/** Shade the thumb with colours along its length. */
	public CardGrid thumb(int[] stops) {
		this.thumbStops = stops;
		return this;
	}

	@Override public int columns() { return this.columns; }

	/** Rows as laid out at the current height, never fewer than {@code min-rows}. */
	public int rows() { return this.rows; }

	@Override public int pageSize() { return this.columns * this.rows; }

	@Override protected boolean showsAll() { return this.scroll; } //* Every card exists; the widget looks at some.

	/** Where a column or a row's cards start, for whatever is laid over the grid. */
	public int cardX(int column) { return this.originX + column * (this.cardWidth + this.gapX); }
	public int cardY(int row) { return this.originY + row * (this.cardHeight + this.gapY); }
	public Dim cardSize() { return new Dim(this.cardWidth, this.cardHeight); }

	/**
	 * With the defaults, this is 4×52 + 3×4 = 220 wide, or 225 when scrolling, and 2×62 + 4 = 128
	 * tall.
	 */
	@Override protected Dim measureContent(int availW, int availH) {
		// The minimum grid: min-columns by min-rows cards, plus the scrollbar when scrolling.
		return new Dim(
			this.minColumns * this.card.w() + this.gapX * (this.minColumns - 1) + (this.scroll ? (BAR_WIDTH + BAR_GAP) : 0),
			this.minRows * this.card.h() + this.gapY * (this.minRows - 1));
	}

	/**
	 * Derives columns, rows, card size, origin and the scroll extent from the current bounds. Page
	 * maths and card placement both read these fields, so this must run first.
	 */
	@Override protected void geometry() {
		int inner = this.w - this.padding.horizontal() - (this.scroll ? (BAR_WIDTH + BAR_GAP) : 0);
		int innerH = this.h - this.padding.vertical();
		//* A card is card-sized plus its gap; columns is how many of those fit in what the widget
		//* owns, never fewer than min-columns.
		this.columns = Math.max(this.minColumns, (inner + this.gapX) / (this.card.w() + this.gapX));
		// Adding one gap to the inner size counts n cards with only n-1 gaps between them. With
		// the defaults, an inner width of 240 gives (240+4)/56 = 4 columns, and an inner height of
		// 128 gives (128+4)/66 = 2 rows. The floors can claim more columns or rows than actually
		// fit.
		this.rows = Math.max(this.minRows, (innerH + this.gapY) / (this.card.h() + this.gapY));

		// With fill, the inner width is shared out after the gaps. For example, 240 wide with 4
		// columns and a gap of 4 gives (240-12)/4 = 57 per card. When the column floor exceeds
		// what fits, cards come out smaller than the card size.
		this.cardWidth = this.fill ? (inner - this.gapX * (this.columns - 1)) / this.columns : this.card.w();
		this.cardHeight = this.fill ? (innerH - this.gapY * (this.rows - 1)) / this.rows : this.card.h();

		// With fill, the pixels left over by integer division are split on both sides to centre the
		// grid. A scrolling grid does not centre vertically: its content is as tall as it is.
		int freeW = this.fill ? inner - (this.cardWidth * this.columns + this.gapX * (this.columns - 1)) : 0;
		// For example, an inner width of 242 with 4 columns gives a card width of 57 and a used
		// width of 240. That leaves freeW = 2, so the origin shifts right by 1.
		int freeH = this.fill && !this.scroll ? innerH - (this.cardHeight * this.rows + this.gapY * (this.rows - 1)) : 0;
		this.originX = this.x + this.padding.left() + freeW / 2;
		this.originY = this.y + this.padding.top() + freeH / 2;

		if (this.scroll) {
			// Ceiling division: 9 items over 4 columns make 3 rows.
			int rowsTotal = (count() + this.columns - 1) / this.columns;
			// The content height has no gap after the last row. With no items, rowsTotal is 0 and
			// the result would be -gapY, so it is floored at 0.
			this.scroller.size(innerH, Math.max(0, rowsTotal * (this.cardHeight + this.gapY) - this.gapY));
		}
	}

	/**
	 * A paged key is resolved before super.arrange, so the page turn is in effect when it runs. A
	 * scrolled key is resolved after it, because indexOf looks only at the cards now bound as
	 * children.
	 */
	@Override protected void arrange() {
		if (!this.scroll && this.pendingKey != null) {
			// A paged grid turns to the page holding the key; which page that is depends on the geometry.
			geometry();
			int at = itemIndex(this.pendingKey);
			// The key is cleared before the lookup's result is used, so a key with no item is
			// dropped rather than retried at every layout.
			this.pendingKey = null;
			if (at >= 0) page(at / pageSize());
		}
		super.arrange();
		if (this.scroll && this.pendingKey != null) {
			// A scrolling grid needs its cards bound first, then scrolls to the key's row.
			int at = indexOf(this.pendingKey);
			this.pendingKey = null;
			// A key with no bound card is dropped; pendingKey is already cleared.
			if (at < 0) return;
			revealRow(at, this.pendingCentre, true);
			// The jump is instant, and draw only re-places cards when the scroller advances. So
			// every card is placed again here at the new offset.
			for (int i = 0; i < this.children.size(); i++) place((Card) this.children.get(i), i);
		}
	}

	/**
	 * The index is the child's position: 4 columns put index 5 at column 1, row 1. In a scrolling
	 * grid, cards above the view get a y above the top and are skipped in draw.
	 */
	@Override protected void place(Card card, int index) {
		card.layout(
			cardX(index % this.columns),
			cardY(index / this.columns) - (this.scroll ? this.scroller.offset() : 0),
			this.cardWidth, this.cardHeight);
	}

	private int indexOf(Object key) {
		// Returns the card's own index field, not its position among the children; -1 when no
		// bound card carries the key.
		for (Widget w : this.children) if (w instanceof Card c && Objects.equals(c.key, key)) return c.index;
		return -1;
	}

	/**
	 * Bring a card into view, paging there if it lives elsewhere. The key is resolved at the next
	 * layout, once the grid's geometry is known.
	 */
	public CardGrid reveal(Object key, boolean centre) {
		// Only one key is pending at a time; a later call replaces an earlier one before layout
		// runs.
		this.pendingKey = key;
		this.pendingCentre = centre;
		markDirty();
		return this;
	}

	/**
	 * A paged grid does nothing here.
	 */
	@Override protected void reveal(int index) { if (this.scroll) revealRow(index, false, false); }

	/** Scroll to the card's row, either just into view or centred. */
	private void revealRow(int index, boolean centre, boolean instant) {
		// The max guards against zero columns. For example, index 9 with 4 columns and a card 62
		// tall with a gap of 4 is row 2, at y = 132.
		int y = index / Math.max(1, this.columns) * (this.cardHeight + this.gapY);
		if (centre) {
			// Centring takes off half the room left around one card. For example, an inner height
			// of 200 with a card of 62 gives 69, so the target is 132 - 69 = 63.
			this.scroller.scrollTo(y - (this.h - this.padding.vertical() - this.cardHeight) / 2.0, instant);
		} else this.scroller.reveal(y, this.cardHeight);
	}

	/** Back to the first card, instantly. */
	public CardGrid scrollTop() {
		this.scroller.scrollTo(0, true);
		return this;
	}

	private boolean overBar(double mx, double my) {
		int barX = this.x + this.w - this.padding.right();
		// The bar is the BAR_WIDTH pixels just inside the right padding, over the full inner
		// height. It does not count when the grid pages or the content fits.
		return this.scroll && this.scroller.overflows()
			&& mx >= barX - BAR_WIDTH && mx < barX
			&& my >= this.y + this.padding.top() && my < this.y + this.h - this.padding.bottom();
	}

	// ── The scrolling frame ──────────────────────────────────────────────────
	// A scrolling grid paints its own frame, clips its cards to the area inside the padding and
	// draws the scrollbar on the right.

	@Override protected void draw(DrawContext ctx) {
		if (!this.scroll) { super.draw(ctx); return; }
		if (this.paint != null) this.paint.paint(ctx, this.x, this.y, this.w, this.h);

		// Cards are re-placed only when advance reports a change at this frame's time.
		if (this.scroller.advance(ctx.time))
			for (int i = 0; i < this.children.size(); i++) place((Card) this.children.get(i), i);

		int top = this.y + this.padding.top();
		int bottom = this.y + this.h - this.padding.bottom();
		// The clip leaves out the bar and its gap, so cards never paint under the scrollbar.
		ctx.pushClip(this.x + this.padding.left(), top,
			this.w - this.padding.horizontal() - BAR_WIDTH - BAR_GAP, bottom - top);
		// Cards wholly above or below the clipped band are not rendered at all.
		for (Widget c : this.children)
			if (c.y + c.h > top && c.y < bottom) c.render(ctx);
		ctx.popClip();

		if (!this.scroller.overflows()) return;
		int barX = this.x + this.w - this.padding.right() - BAR_WIDTH;
		// The thumb stays lit while dragging, even when the cursor has left the bar.
		boolean lit = this.scroller.dragging() || overBar(ctx.mouseX, ctx.mouseY);
		if (this.thumbStops == null) {
			this.scroller.draw(ctx, barX, top, BAR_WIDTH, false, this.trackColour, lit ? this.thumbHoverColour : this.thumbColour);
		} else {
			// Track in the theme colour, thumb as a stop-list gradient one pixel row at a time;
			// t runs 0..1 along the thumb.
			ctx.fill(barX, top, BAR_WIDTH, bottom - top, this.trackColour);
			int tStart = this.scroller.thumbStart(), tLen = this.scroller.thumbLength();
			// t runs from 0 at the thumb's first row to 1 at its last: for tLen 5, that is 0, .25,
			// .5, .75, 1. A thumb of one row or less uses 0, avoiding a division by zero.
			for (int i = 0; i < tLen; i++)
				ctx.fill(barX, top + tStart + i, BAR_WIDTH, 1,
					stopAt(this.thumbStops, tLen <= 1 ? 0 : (float) i / (tLen - 1)));
		}
	}

	/** The colour at {@code t} (0..1) along a stop list, interpolated between neighbouring stops; always opaque. */
	private static int stopAt(int[] stops, float t) {
		if (stops.length == 1) return stops[0];
		float pos = Math.max(0, Math.min(1, t)) * (stops.length - 1);
		// The segment is clamped so that t = 1 lands on the last segment with f = 1. With 3 stops,
		// pos is 2, seg is 1, and the result is stops[2].
		int seg = Math.min((int) pos, stops.length - 2);
		float f = pos - seg;
		int a = stops[seg], b = stops[seg + 1];
		// Only the red, green and blue bytes are blended; each stop's alpha is ignored here.
		int r = Math.round(((a >> 16) & 0xFF) * (1 - f) + ((b >> 16) & 0xFF) * f);
		int g = Math.round(((a >> 8) & 0xFF) * (1 - f) + ((b >> 8) & 0xFF) * f);
		int bl = Math.round((a & 0xFF) * (1 - f) + (b & 0xFF) * f);
		return 0xFF000000 | (r << 16) | (g << 8) | bl;
	}

	@Override public Widget hit(double mx, double my) {
		if (!this.scroll) return super.hit(mx, my);
		if (!this.visible || !contains(mx, my)) return null;

		// The bar and the padding belong to the grid. Only a point inside the clipped area reaches a card.
		if (overBar(mx, my)) return this;
		if (my < this.y + this.padding.top() || my >= this.y + this.h - this.padding.bottom()) return this;

		// The first child that claims the point wins.
		for (Widget c : this.children) {
			Widget h = c.hit(mx, my);
			if (h != null) return h;
		}
		return this;
	}

	@Override public boolean mouseDown(Click click) {
		if (click.button() == 0 && overBar(click.x(), click.y())) {
			// The press position is given relative to the top of the track.
			this.scroller.press(click.y() - this.y - this.padding.top());
			return true;
		}
		return false;
	}

	@Override public void mouseDrag(Click click, double dx, double dy) {
		// This is forwarded even when the press was not on the bar.
		this.scroller.drag(dy);
	}

	@Override public void mouseUp(Click click) {
		this.scroller.release();
	}

	@Override public boolean wheel(double mx, double my, double amount) {
		// The wheel amount is negated: an amount of 1 with a step of 24 moves the view 24 pixels
		// back toward the top.
		return this.scroll ? this.scroller.scrollBy(-amount * this.scrollStep) : super.wheel(mx, my, amount);
	}

	@Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// 266 and 267 are Page Up and Page Down.
		if (this.scroll && keyCode == 266) return this.scroller.page(-1);
		if (this.scroll && keyCode == 267) return this.scroller.page(1);
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	// A scrolling grid restores its paging and its scroll offset.
	private record State(Object paging, double offset) {}

	@Override public Object saveState() {
		// The target is saved rather than the current offset, so a scroll still animating is
		// restored to where it was heading.
		return this.scroll ? new State(super.saveState(), this.scroller.target()) : super.saveState();
	}

	@Override public void restoreState(Object saved) {
		// A State is only ever saved by a scrolling grid. Anything else goes straight to the
		// paging state, and the offset is applied instantly.
		if (saved instanceof State s) { super.restoreState(s.paging()); this.scroller.scrollTo(s.offset(), true); }
		else super.restoreState(saved);
	}
}
