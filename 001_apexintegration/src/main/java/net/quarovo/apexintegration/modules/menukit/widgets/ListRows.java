/*
 * Lays out an ItemList's cards in one column, in one of two modes. Paged, geometry works out how
 * many rows fit and reports the count through pageSize; with fill it stretches and centres them,
 * and drawing is left to ItemList. With scroll, showsAll keeps every card present and place stacks
 * them offset by the Scroller. Draw re-places them while the scroll animates and clips them, and
 * the bar on the right takes presses, drags, the wheel and the Page keys. saveState pairs
 * ItemList's paging state with the scroll target.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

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
 * A single-column list whose cards stack one per line. With {@code fill},
 * the rows that fit share the available height evenly. With
 * {@code scroll}, every card is shown in a scrolling column instead of
 * being paged.
 */
@Environment(EnvType.CLIENT)
public class ListRows extends ItemList {

	public static final AttrTable<ListRows> ATTRS = AttrTable
			.extend(ItemList.ATTRS, ListRows.class)
			.add("row-height", AttrTable.INT, null, (g, v) -> ((ListRows) g).rowHeight = v)
			.add("gap", AttrTable.INT, null, (g, v) -> g.gap = v)
			.add("fill", AttrTable.BOOL, null, (g, v) -> ((ListRows) g).fill = v)
			.add("scroll", AttrTable.BOOL, null, (g, v) -> ((ListRows) g).scroll = v)
			.add("row-paint", AttrTable.NAME, null, (g, v) -> ((ListRows) g).rowPaint = v);

	private static final int BAR_WIDTH = 3;

	private int rowHeight = 20;
	private boolean fill = true;
	private boolean scroll;
	private String rowPaint = "card";
	private final Scroller scroller = new Scroller();

	/** How many rows fit, as of the last layout. */
	private int rows = 1;
	/**
	 * Height given to each card: rowHeight when scrolling or without fill, otherwise the stretched
	 * share.
	 */
	private int shownHeight;
	private int originY;
	private int trackColour;
	private int thumbColour;
	private int thumbHoverColour;

	public ListRows() {
		gap = 2;
	}

	@Override
	public AttrTable<? extends ListRows> attrs() {
		return ATTRS;
	}

	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		cardPainter = rowPaint.equals("none") ? null : Painters.parse(rowPaint, theme);
		trackColour = theme.colour("scroll-track");
		thumbColour = theme.colour("scroll-thumb");
		thumbHoverColour = theme.colour("scroll-thumb-hover");
	}

	@Override
	public int pageSize() {
		return rows;
	}

	@Override
	protected boolean showsAll() {
		return scroll;
	}

	@Override
	protected Dim measureContent(int availW, int availH) {
		// In scroll mode this is the whole column, e.g. 5 cards of 20 with gap 2 give 5 × 22 − 2 =
		// 108, but never below one row; paged, one row is asked for.
		int height = scroll
				? Math.max(rowHeight, count() * (rowHeight + gap) - gap)
				: rowHeight;
		return new Dim(0, height);
	}

	@Override
	protected void geometry() {
		int inner = h - padding.vertical();
		originY = y + padding.top();
		if (scroll) {
			shownHeight = rowHeight;
			scroller.size(inner, count() * (rowHeight + gap) - gap);
			return;
		}
		// n rows need n × rowHeight + (n − 1) × gap, hence the extra gap before dividing: inner
		// 100, rowHeight 20 and gap 2 give 102 / 22 = 4 rows, and never fewer than one.
		rows = Math.max(1, (inner + gap) / (rowHeight + gap));
		// With fill those 4 rows share 100 − 3 × 2 = 94, giving 23 each; the 2 pixels lost to
		// rounding are split by moving originY down 1.
		shownHeight = fill
				? (inner - gap * (rows - 1)) / rows
				: rowHeight;
		if (fill)
			originY += (inner - (shownHeight * rows + gap * (rows - 1))) / 2;
	}

	/** The width cards are laid out to, as of this frame. */
	private int rowWidth() {
		// The bar and a one-pixel gap come off the width only when scrolling with content that
		// overflows.
		return w - padding.horizontal()
				- (scroller.overflows() && scroll ? BAR_WIDTH + 1 : 0);
	}

	@Override
	protected void place(Card card, int slot) {
		card.layout(x + padding.left(),
				originY + slot * (shownHeight + gap)
						- (scroll ? scroller.offset() : 0),
				rowWidth(), shownHeight);
	}

	@Override
	protected void reveal(int index) {
		if (scroll)
			scroller.reveal(index * (rowHeight + gap), rowHeight);
	}

	private boolean overBar(double mx, double my) {
		int track = x + w - padding.right();
		return scroll && scroller.overflows()
				&& mx >= track - BAR_WIDTH && mx < track
				&& my >= y + padding.top() && my < y + h - padding.bottom();
	}

	@Override
	protected void draw(DrawContext ctx) {
		if (!scroll) {
			super.draw(ctx);
			return;
		}
		if (paint != null)
			paint.paint(ctx, x, y, w, h);

		// advance reports whether the offset moved this frame; each child is then re-placed as the
		// Card at its own index.
		if (scroller.advance(ctx.time))
			for (int i = 0; i < children.size(); i++)
				place((Card) children.get(i), i);

		int top = y + padding.top(), bottom = y + h - padding.bottom();
		// Cards wholly outside the band between the paddings are skipped, and the clip cuts those
		// partly inside.
		ctx.pushClip(x + padding.left(), top, rowWidth(), bottom - top);
		for (Widget child : children)
			if (child.y + child.h > top && child.y < bottom)
				child.render(ctx);
		ctx.popClip();

		if (scroller.overflows())
			scroller.draw(ctx, x + w - padding.right() - BAR_WIDTH, top,
					BAR_WIDTH, false, trackColour,
					scroller.dragging() || overBar(ctx.mouseX, ctx.mouseY)
							? thumbHoverColour : thumbColour);
	}

	@Override
	public Widget hit(double mx, double my) {
		if (!scroll)
			return super.hit(mx, my);
		if (!visible || !contains(mx, my))
			return null;
		// The rows are off-screen rather than hidden, so the ones clipped
		// out must not catch input either.
		if (!overBar(mx, my) && !(my < y + padding.top())
				&& !(my >= y + h - padding.bottom()))
			for (Widget child : children) {
				Widget hit = child.hit(mx, my);
				if (hit != null)
					return hit;
			}
		// The bar, the padding bands and the gaps between rows land on the list itself, so
		// mouseDown can start a bar press.
		return this;
	}

	@Override
	public boolean mouseDown(Click click) {
		if (click.button() == 0 && overBar(click.x(), click.y())) {
			scroller.press(click.y() - y - padding.top());
			return true;
		}
		return false;
	}

	@Override
	public void mouseDrag(Click click, double dx, double dy) {
		scroller.drag(dy);
	}

	@Override
	public void mouseUp(Click click) {
		scroller.release();
	}

	@Override
	public boolean wheel(double mx, double my, double amount) {
		// One wheel notch moves one row plus its gap, upward for a positive amount.
		return scroll
				? scroller.scrollBy(-amount * (rowHeight + gap))
				: super.wheel(mx, my, amount);
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		// 266 is Page Up, 267 is Page Down
		if (scroll && key == 266)
			return scroller.page(-1);
		if (scroll && key == 267)
			return scroller.page(1);
		return super.keyPressed(key, scan, mods);
	}

	private record State(Object paging, double offset) { }

	@Override
	public Object saveState() {
		// The target offset is saved rather than the current one, so a state taken mid-animation
		// keeps where the scroll was heading.
		return new State(super.saveState(), scroller.target());
	}

	@Override
	public void restoreState(Object state) {
		if (state instanceof State s) {
			super.restoreState(s.paging());
			scroller.scrollTo(s.offset(), true);
		}
	}
}
