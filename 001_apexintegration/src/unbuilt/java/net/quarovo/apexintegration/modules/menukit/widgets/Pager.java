package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A page indicator: a diamond with an arrow on each side and the page text between them.
 * {@code for} names a {@link Paged} widget whose pages it drives; without one, it keeps
 * its own page set through {@link #pages(int, int)}.
 *
 * Each arrow has its own tooltip, and clicks move by one page.
 */
@Environment(EnvType.CLIENT)
public class Pager extends Widget {

	public static final AttrTable<Pager> ATTRS = AttrTable.extend(Widget.ATTRS, Pager.class)
			.add("for", AttrTable.NAME, null, (p, s) -> p.target = s);

	/** Side length of the diamond drawn behind each arrow. */
	private static final int DIAMOND = 26;

	private String target;
	/**
	 * total stays at least 1, as pages() enforces.
	 */
	private int current, total = 1;
	private IntConsumer onChange;

	private TextureRef diamond = TextureRef.NONE, arrowLeft = TextureRef.NONE,
			arrowRight = TextureRef.NONE;
	private int white;
	/**
	 * 0 while neither live arrow is hovered.
	 */
	private int hoveredArrow;  // -1 left, 1 right

	@Override public AttrTable<? extends Pager> attrs() { return ATTRS; }

	@Override public void onBuild(Theme theme) {
		super.onBuild(theme);
		diamond = theme.texture("diamond");
		arrowLeft = theme.texture("arrow-left");
		arrowRight = theme.texture("arrow-right");
		white = theme.colour("text");
	}

	/** Show {@code current} of {@code total}; used while no {@code for} target is linked. */
	public Pager pages(int current, int total) {
		this.current = current;
		this.total = Math.max(1, total);
		return this;
	}

	public Pager onChange(IntConsumer onChange) { this.onChange = onChange; return this; }

	/** The linked {@link Paged} widget, or null: looked up by name each time, so {@code for} can precede the target. */
	private Paged linked() {
		// A named widget that is not Paged counts as unlinked, and the pager falls back to its own
		// pages.
		return target != null && ui != null
				&& ui.lookup(target, Widget.class) instanceof Paged paged ? paged : null;
	}

	@Override protected Dim measureContent(int availW, int availH) {
		// Room for three diamonds plus 64 for the text: 26*3 + 64 = 142.
		return new Dim(DIAMOND * 3 + 64, DIAMOND);
	}

	private int pages() {
		Paged linked = linked();
		// A linked widget reporting 0 pages counts as 1.
		return linked != null ? Math.max(1, linked.pageCount()) : total;
	}

	@Override protected void draw(DrawContext ctx) {
		Paged linked = linked();
		int page = linked != null ? linked.page() : current;
		int pages = pages();
		hoveredArrow = 0;
		// With a single page nothing is drawn and no arrow tooltip shows.
		if (pages <= 1) return;
		// An arrow counts as hovered only at an end that can still move.
		if (containsMouse && ctx.mouseX < x + DIAMOND && page > 0) hoveredArrow = -1;
		if (containsMouse && ctx.mouseX >= x + w - DIAMOND && page < pages - 1) hoveredArrow = 1;

		for (int side = 0; side < 2; side++) {
			boolean live = side == 0 ? page > 0 : page < pages - 1;
			int dx = side == 0 ? x : x + w - DIAMOND;
			// An arrow that cannot move is drawn at 40% alpha.
			if (!live) ctx.pushAlpha(0.4f);
			diamond.draw(ctx, dx, y, DIAMOND, DIAMOND);
			TextureRef chevron = side == 0 ? arrowLeft : arrowRight;
			chevron.draw(ctx, dx + 2, y + 6, 16, 16);
			if (!live) ctx.popAlpha();
		}
		var indicator = class_2561.method_43469("menukit.pager.page", page + 1, pages);
		int textW = DrawContext.font().method_27525(indicator);
		// The text is centred on a line 9 pixels tall.
		ctx.text(indicator, x + (w - textW) / 2,
				y + (h - 9) / 2, white, true);
	}

	@Override public boolean hasTooltip() {
		return hoveredArrow != 0 || super.hasTooltip();
	}

	@Override public List<class_2561> tooltipLines() {
		if (hoveredArrow == 0) return super.tooltipLines();
		return List.of(class_2561.method_43471(hoveredArrow < 0
				? "menukit.pager.previous" : "menukit.pager.next"));
	}

	@Override public boolean mouseDown(Click click) {
		// Presses are claimed only when there is more than one page.
		return click.button() == 0 && pages() > 1;
	}

	@Override public void click(Click click) {
		Paged linked = linked();
		int page = linked != null ? linked.page() : current;
		int pages = pages();
		// Clicks between the arrows step 0 and are ignored, as are steps past either end.
		int step = click.x() < x + DIAMOND ? -1 : click.x() >= x + w - DIAMOND ? 1 : 0;
		int next = page + step;
		if (next == page || next < 0 || next >= pages) return;
		// A linked widget owns the page; current is left alone.
		if (linked != null) linked.page(next);
		else current = next;
		playSound();
		// onChange receives the new zero-based page.
		if (onChange != null) onChange.accept(next);
	}
}
