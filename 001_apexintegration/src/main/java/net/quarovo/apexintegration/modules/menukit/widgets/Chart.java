package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_4588;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

import org.joml.Matrix4f;

/**
 * A small chart of a series of values, the lowest at the bottom, with an optional dashed marker at
 * the median. Values are spread evenly across the box, or placed by {@code xs} within
 * {@code xRange}. In {@link Style#POINTS points} mode each value gets a dot and the one nearest the
 * cursor is highlighted and reported.
 * <pre>{@code <chart/>}</pre>
 */
@Environment(EnvType.CLIENT)
public class Chart extends Widget {

	public static final AttrTable<Chart> ATTRS = AttrTable.extend(Widget.ATTRS, Chart.class)
		.add("style", AttrTable.oneOf(Style.class), null, (c, v) -> c.style = v)
		//* The joined line's opacity in {@code points} style.
		.add("line-alpha", AttrTable.FLOAT, "1", (c, v) -> c.lineAlpha = v);

	/** {@code step}: a step line; {@code line}: one joined line; {@code points}: a line with dots, hover reads them back. */
	public enum Style { STEP, LINE, POINTS }

	private Style style = Style.STEP;
	private float lineAlpha = 1.0f;
	private double[] values = new double[0];
	/** The x position of each value, parallel to {@link #values}; null spreads them evenly. */
	private double[] xs;
	private double xMin, xMax;
	private Double median;

	private int background, line, medianColour, textColour;

	/** The column the cursor is over; only {@code POINTS} tracks it. */
	private int mouseHover = -1;
	/** The column something else asked to highlight. */
	private int outsideHover = -1;
	private IntFunction<List<class_2561>> pointTooltip;
	private IntConsumer onHover;

	{ this.padding = new Insets(2, 2, 2, 2); }

	@Override public AttrTable<? extends Chart> attrs() { return ATTRS; }

	@Override public void onBuild(Theme theme) {
		super.onBuild(theme);
		this.background = theme.colour("chart-bg");
		this.line = theme.colour("chart-line");
		this.medianColour = theme.colour("gold");
		this.textColour = theme.colour("text");
	}

	/** Bind the data. */
	public Chart values(double[] values) { this.values = values; return this; }
	/**
	 * Where each value sits on the horizontal, rather than by its place in the array. Used only when
	 * it has one entry per value and the range set by {@link #xRange} is non-empty; otherwise the
	 * values spread evenly.
	 */
	public Chart xs(double[] xs) { this.xs = xs; return this; }
	/** The horizontal extent those positions map onto the box's width. */
	public Chart xRange(double min, double max) { this.xMin = min; this.xMax = max; return this; }
	public Chart lineAlpha(float alpha) { this.lineAlpha = alpha; return this; }
	public Chart median(Double median) { this.median = median; return this; }

	/** Tooltip lines for the column under the cursor; only {@code POINTS} tracks the cursor. */
	public Chart tooltip(IntFunction<List<class_2561>> lines) { this.pointTooltip = lines; return this; }

	/** Highlight a column by someone else's reckoning; an out-of-range index clears it. */
	public Chart hovered(int index) {
		// The check is made against the values bound now.
		this.outsideHover = index >= 0 && index < this.values.length ? index : -1;
		return this;
	}
	/** The column under the cursor, or else the one asked for; -1 when none. */
	public int hovered() { return this.mouseHover >= 0 ? this.mouseHover : this.outsideHover; }
	/** Report the mouse's column whenever it changes. */
	public Chart onHover(IntConsumer onHover) { this.onHover = onHover; return this; }

	@Override public boolean hasTooltip() {
		// && binds tighter than ||, so the point tooltip needs both a provider and a hovered
		// column.
		return this.pointTooltip != null && this.mouseHover >= 0 || super.hasTooltip();
	}
	@Override public List<class_2561> tooltipLines() {
		return this.pointTooltip != null && this.mouseHover >= 0
			? this.pointTooltip.apply(this.mouseHover)
			: super.tooltipLines();
	}

	@Override protected Dim measureContent(int availW, int availH) {
		// A fixed preferred size of 131 by 46, whatever data is bound.
		return new Dim(4 * 32 + 3, 46);
	}

	@Override protected void draw(DrawContext ctx) {
		ctx.fill(this.x, this.y, this.w, this.h, this.background);

		int left = this.x + this.padding.left(), top = this.y + this.padding.top();
		int innerW = this.w - this.padding.horizontal(), innerH = this.h - this.padding.vertical();
		// With nothing to draw, the mouse column is cleared so listeners hear -1.
		if (this.values.length == 0 || innerW <= 0 || innerH <= 0) {
			this.setMouseHover(-1);
			return;
		}

		// The starting max is -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest
		// positive double and would misplace an all-negative series.
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double v : this.values) { min = Math.min(min, v); max = Math.max(max, v); }
		// The median always fits in the range.
		if (this.median != null) {
			min = Math.min(min, this.median);
			max = Math.max(max, this.median);
		}

		if (this.median != null) {
			int my = rowOf(this.median, min, max, top, innerH);
			// Dashes are 2px long on a 4px pitch, and the last one is cut to the width that
			// remains. For example, an inner width of 9 gives dashes at 0, 4 and 8, the last 1px
			// wide.
			for (int dx = 0; dx < innerW; dx += 4) ctx.fill(left + dx, my, Math.min(2, innerW - dx), 1, this.medianColour);
		}

		int count = this.values.length;
		int[] cx = new int[count], cy = new int[count];
		// Positions by x value when there is one per value and a usable range; evenly spread otherwise.
		boolean byTime = this.xs != null && this.xs.length == count && this.xMax > this.xMin;
		// Even spread: 5 values over an inner width of 101 land at 0, 25, 50, 75 and 100. A single
		// value sits at the left edge.
		for (int i = 0; i <= count - 1; i++) {
			if (byTime) {
				// Positions outside the range are clamped to the edges. For example, with a range
				// of 0 to 10 and an inner width of 101, x = 5 gives t = .5 and column left + 50.
				double t = Math.max(0, Math.min(1, (this.xs[i] - this.xMin) / (this.xMax - this.xMin)));
				cx[i] = left + (int) Math.round(t * (innerW - 1));
			}
			else cx[i] = left + (count == 1 ? 0 : Math.round((float) (i * (innerW - 1)) / (count - 1)));
			cy[i] = rowOf(this.values[i], min, max, top, innerH);
		}

		// The column nearest the cursor, tracked in points style only.
		if (this.style == Style.POINTS && this.containsMouse) {
			int column = 0;
			// The <= means ties go to the later column.
			for (int i = 1; i < count; i++)
				if (Math.abs(ctx.mouseX - cx[i]) <= Math.abs(ctx.mouseX - cx[column])) column = i;
			this.setMouseHover(column);
		}
		else this.setMouseHover(-1);
		int hovered = this.hovered();
		// The highlight reads hovered again against count, because an index set earlier may
		// outlive a shorter array bound since.
		if (this.style == Style.POINTS && hovered >= 0 && hovered < count) ctx.fill(cx[hovered], top, 1, innerH, withAlpha(this.textColour, 0.25f));

		if (this.style == Style.STEP) {
			for (int i = 0; i < count - 1; i++) {
				// Each step is a horizontal run to the next x, then a vertical run there. The +1
				// covers both end rows.
				ctx.fill(cx[i], cy[i], cx[i + 1] - cx[i], 1, this.line);
				ctx.fill(cx[i + 1], Math.min(cy[i], cy[i + 1]), 1, Math.abs(cy[i + 1] - cy[i]) + 1, this.line);
			}
			// A single sample has no span to draw; show it across the whole width.
			if (count == 1) ctx.fill(left, cy[0], innerW, 1, this.line);
			return;
		}

		// Each span between neighbouring values is drawn as a 1px-wide quad.
		class_4588 lines = ctx.graphics.method_51450().getBuffer(class_1921.method_51784());
		Matrix4f pose = ctx.graphics.method_51448().method_23760().method_23761();
		int lc = ctx.tint(this.style == Style.POINTS ? withAlpha(this.line, this.lineAlpha) : this.line);
		for (int i = 0; i < count - 1; i++) {
			float ax = cx[i] + 0.5f, ay = cy[i] + 0.5f;
			float bx = cx[i + 1] + 0.5f, by = cy[i + 1] + 0.5f;
			float len = (float) Math.hypot(bx - ax, by - ay);
			if (len == 0f) continue;
			// Half a pixel either side of the span, perpendicular to it.
			float nx = -(by - ay) / len * 0.5f, ny = (bx - ax) / len * 0.5f;
			lines.method_22918(pose, ax - nx, ay - ny, 0).method_39415(lc);
			lines.method_22918(pose, ax + nx, ay + ny, 0).method_39415(lc);
			lines.method_22918(pose, bx + nx, by + ny, 0).method_39415(lc);
			lines.method_22918(pose, bx - nx, by - ny, 0).method_39415(lc);
		}
		ctx.graphics.method_51452();
		// Points style adds a dot on each sample and marks the highlighted one.
		if (this.style != Style.POINTS) return;
		for (int i = 0; i < count; i++) {
			// A backing plate keeps the dot legible where the line crowds it.
			ctx.fill(cx[i] - 2, cy[i] - 2, 5, 5, this.background);
			ctx.fill(cx[i] - 1, cy[i] - 1, 3, 3, this.line);
		}
		if (hovered >= 0 && hovered < count)
			ctx.fill(cx[hovered] - 2, cy[hovered] - 2, 5, 5, this.textColour);
	}

	private void setMouseHover(int index) {
		// The listener hears only changes, so draw can call this every frame.
		if (index != this.mouseHover) {
			this.mouseHover = index;
			if (this.onHover != null) this.onHover.accept(index);
		}
	}

	private static int withAlpha(int argb, float alpha) {
		// The colour's own alpha is scaled, not replaced: 0xFF at 0.25 gives 64.
		int a = Math.round((argb >>> 24) * Math.max(0, Math.min(1, alpha)));
		return (a << 24) | (argb & 0x00FFFFFF);
	}

	/** The smallest value sits on the bottom row; a flat series sits in the middle. */
	private static int rowOf(double v, double min, double max, int top, int height) {
		// For example, with a height of 40, min sits on row 39 and max on row 0. A flat series
		// gives f = 0.5 and row 39 - round(19.5) = 19.
		double f = max == min ? 0.5 : (v - min) / (max - min);
		return top + height - 1 - (int) Math.round(f * (height - 1));
	}
}
