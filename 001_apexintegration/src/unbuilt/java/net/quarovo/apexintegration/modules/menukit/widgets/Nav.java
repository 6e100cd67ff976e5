package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.DarkWellPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;

/**
 * The navigation rail: a column of {@code <nav-row>}s with
 * {@code <separator>}s between them. Selecting a row fires
 * {@code onSelect} with its id, pressing the lit row again fires
 * {@code onReselect}, and a back row fires {@code onBack}.
 * {@code current()} lights a row, and {@code count()} pins a number to
 * the side of one.
 *
 * A rail taller than its box scrolls, and the lit row is revealed when
 * it changes. Without an explicit paint the rail draws as a dark well.
 */
@Environment(EnvType.CLIENT)
public class Nav extends WidgetGroup {

	/** A thin horizontal rule between rows. */
	public static class Separator extends Widget {

		private int colour;

		@Override
		public void onBuild(Theme theme) {
			super.onBuild(theme);
			colour = theme.colour("nav-rim");
		}

		@Override
		protected void draw(DrawContext ctx) {
			ctx.fill(x, y, w, 1, colour);
		}
	}

	public static final AttrTable<Nav> ATTRS = AttrTable
			.extend(WidgetGroup.ATTRS, Nav.class)
			.add("row-height", AttrTable.INT, null, (nav, v) -> ((Nav) nav).rowHeight = v)
			.add("row-pitch", AttrTable.INT, null, (nav, v) -> ((Nav) nav).rowPitch = v)
			.add("inset", AttrTable.INSETS, null, (nav, v) -> ((Nav) nav).inset = v);

	private int rowHeight = 19;
	private int rowPitch = 20;
	private Insets inset = new Insets(3, 4, 3, 4);

	private Consumer<String> onSelect;
	private Consumer<String> onReselect;
	private Runnable onBack;

	private final Scroller scroller = new Scroller();
	/** Set when the current row moves, so the next layout can reveal it. */
	private boolean revealCurrent;
	private int thumbColour;

	@Override
	public AttrTable<? extends Nav> attrs() {
		return ATTRS;
	}

	@Override
	public void buildChildren(XmlNode node, WidgetFactory factory) {
		for (XmlNode child : node.children()) {
			// Unknown children are reported and skipped, and building carries on.
			if (!child.name().equals("nav-row") && !child.name().equals("separator")) {
				factory.error(child, "<nav> takes <nav-row> and <separator> children");
				continue;
			}
			Widget widget = factory.widget(child);
			// The factory may yield null; nothing is added then.
			if (widget != null)
				add(widget);
		}
	}

	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		// With no explicit paint, the rail draws as a well.
		if (paint == null)
			paint = new DarkWellPainter(theme, List.of());
		thumbColour = theme.colour("scroll-thumb");
	}

	private NavRow row(String id) {
		for (Widget child : children)
			if (child instanceof NavRow r && id.equals(r.id))
				return r;
		return null;
	}

	/** Lights the row with the given id and unlights the rest. */
	public Nav current(String id) {
		for (Widget child : children)
			if (child instanceof NavRow r)
				r.current = id != null && id.equals(r.id);
		// Row positions are not known until layout, so the reveal waits for the next arrange.
		revealCurrent = true;
		markDirty();
		return this;
	}

	/** Pins a number to the side of a row; non-positive hides it. */
	public Nav count(String id, int count) {
		NavRow r = row(id);
		// An unknown id is ignored.
		if (r != null)
			r.count = count;
		return this;
	}

	/** Greys a row out, with the reason as its tooltip. */
	public Nav rowEnabled(String id, boolean enabled, class_2561 reason) {
		NavRow r = row(id);
		if (r == null)
			return this;
		r.enabled = enabled;
		if (!enabled)
			r.tooltip(reason);
		return this;
	}

	/** Removes the rows whose ids match. */
	public Nav removeRows(Predicate<String> ids) {
		// Any child with a matching id is removed, separators included; children without an id
		// stay.
		boolean changed = children.removeIf(c -> c.id != null && ids.test(c.id));
		if (changed)
			markDirty();
		return this;
	}

	public Nav onSelect(Consumer<String> listener) {
		onSelect = listener;
		return this;
	}

	/** The id of a row already lit, pressed again. */
	public Nav onReselect(Consumer<String> listener) {
		onReselect = listener;
		return this;
	}

	public Nav onBack(Runnable listener) {
		onBack = listener;
		return this;
	}

	/**
	 * Back is tested first, so a back row never selects, even when lit. For a new row, current()
	 * runs before onSelect, so the listener sees the row already lit.
	 */
	void clicked(NavRow r) {
		if (r.back) {
			if (onBack != null)
				onBack.run();
		} else if (r.current) {
			if (onReselect != null)
				onReselect.accept(r.id);
		} else {
			current(r.id);
			if (onSelect != null)
				onSelect.accept(r.id);
		}
	}

	@Override
	protected Dim measureContent(int availW, int availH) {
		// Separators take 2px and visible rows take rowPitch; hidden children add nothing. The
		// width is fixed at 120.
		int height = inset.vertical();
		for (Widget child : children)
			if (child.visible)
				height += child instanceof Separator ? 2 : rowPitch;
		return new Dim(120, height);
	}

	@Override
	protected void arrange() {
		// Where the lit row sits in the stacked column, for revealing.
		int y = inset.vertical();
		// y starts with both insets, so y minus the bottom inset is the top inset plus the row's
		// offset. With insets of 3 and pitch 20, the third row gives 6+40-3 = 43.
		int liveY = -1;
		for (Widget child : children) {
			if (!child.visible)
				continue;
			if (child instanceof NavRow r && r.current)
				liveY = y - inset.bottom();
			y += child instanceof Separator ? 2 : rowPitch;
		}
		// Without clip the viewport equals the content, so the rail never overflows.
		scroller.size(clip ? h : y, y);
		if (revealCurrent && liveY >= 0)
			scroller.reveal(liveY - inset.top(), rowHeight + inset.vertical());
		// Cleared even when no lit row is visible, so a later layout does not jump.
		revealCurrent = false;
		place();
	}

	private void place() {
		int y = this.y + inset.top() - scroller.offset();
		for (Widget child : children) {
			if (!child.visible)
				continue;
			if (child instanceof Separator) {
				// Separators are inset 4px on each side and drawn 1px tall in their 2px slot.
				child.layout(x + inset.left() + 4, y, w - inset.horizontal() - 8, 1);
				y += 2;
			} else {
				child.layout(x + inset.left(), y, w - inset.horizontal(), rowHeight);
				y += rowPitch;
			}
		}
	}

	@Override
	protected void draw(DrawContext ctx) {
		// Scroll animation re-places the children without a full layout.
		if (scroller.advance(ctx.time))
			place();
		super.draw(ctx);
		if (scroller.overflows())
			scroller.draw(ctx, x + w - 3, y, 2, false, 0, thumbColour);
	}

	@Override
	public boolean wheel(double mx, double my, double amount) {
		// The rail takes the wheel first; it passes the wheel on only when the scroller does not
		// move.
		return scroller.scrollBy(-amount * rowPitch) || super.wheel(mx, my, amount);
	}
}
