/*
 * Pages either a Paged widget found by name or its own current/total pair. Each read goes through
 * linked(), so a link that resolves takes priority over the stored pair. draw places a previous
 * diamond on the left, a next diamond on the right and a centred page label, and records which of
 * them the mouse is over for the tooltip methods. Diamond clicks and the wheel go through turn
 * into goTo. A click on the label opens PageJumpDialog with goTo as its callback. goTo refuses
 * out-of-range or unchanged pages and fires onChange only when the page actually moves.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.popup.PageJumpDialog;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A prev/page/next bar. With {@code for} set it drives the {@link Paged} widget of that name;
 * otherwise it keeps its own page count, set through {@link #pages}.
 */
@Environment(EnvType.CLIENT)
public class Pager extends Widget
{
	public static final AttrTable<Pager> ATTRS = AttrTable.extend(Widget.ATTRS, Pager.class)
		.add("for", AttrTable.NAME, null, (p, v) -> ((Pager) p).target = v);

	/**
	 * Side in pixels of each square end cell. It also sets the widths of the arrow hit zones and
	 * the label zone.
	 */
	private static final int DIAMOND = 26;

	private String target;
	private int current;
	private int total = 1;

	private IntConsumer onChange;

	private TextureRef diamond = TextureRef.NONE;
	private TextureRef arrowLeft = TextureRef.NONE;
	private TextureRef arrowRight = TextureRef.NONE;
	/**
	 * Filled from the theme's "text" colour and used for the page label.
	 */
	private int white;

	private int hoveredArrow; // -1 prev, 1 next, 0 neither
	private boolean hoveredText;

	/** Called whenever {@link #fit} shows or hides the bar, so the host can collapse or reveal the space. */
	private Runnable onCollapse;

	@Override
	public AttrTable<? extends Pager> attrs()
	{
		return ATTRS;
	}

	@Override
	public void onBuild(Theme theme)
	{
		super.onBuild(theme);
		diamond = theme.texture("diamond");
		arrowLeft = theme.texture("arrow-left");
		arrowRight = theme.texture("arrow-right");
		white = theme.colour("text");
	}

	public Pager pages(int current, int total)
	{
		this.current = current;
		// The total is forced to at least 1, but current is stored unchecked; goTo later compares
		// moves against the count.
		this.total = Math.max(1, total);
		return this;
	}

	public Pager onChange(IntConsumer consumer)
	{
		onChange = consumer;
		return this;
	}

	/**
	 * Sets the callback run when {@link #fit} changes the bar's visibility.
	 */
	public Pager collapse(Runnable action)
	{
		onCollapse = action;
		return this;
	}

	/** Show the bar only when there is more than one page; does nothing until a collapse callback is set. */
	public void fit(int pages)
	{
		if (onCollapse == null)
			return;
		// The visibility toggle and the callback happen only on a real change. Calling fit(5)
		// twice therefore runs onCollapse once at most.
		boolean show = pages > 1;
		if (visible != show)
		{
			visible(show);
			onCollapse.run();
		}
	}

	private Paged linked()
	{
		// Resolved on every call rather than cached, so a target that appears or disappears later
		// is picked up. A match that is not Paged counts as no link.
		if (target == null || ui == null)
			return null;
		Object found = ui.lookup(target, Widget.class);
		return found instanceof Paged paged ? paged : null;
	}

	@Override
	protected Dim measureContent(int availW, int availH)
	{
		// Room for two diamonds plus 90 px for the label.
		return new Dim(DIAMOND * 2 + 90, DIAMOND);
	}

	private int pages()
	{
		Paged linked = linked();
		return linked != null ? Math.max(1, linked.pageCount()) : total;
	}

	@Override
	protected void draw(DrawContext ctx)
	{
		Paged linked = linked();
		int page = linked != null ? linked.page() : current;
		int pages = pages();

		hoveredArrow = 0;
		hoveredText = false;
		// With one page nothing is drawn. The hover state was cleared just above, so no stale
		// tooltip remains.
		if (pages <= 1)
			return;

		// An arrow counts as hovered only when usable; on page 0 the left diamond gets no
		// "previous" tooltip.
		if (containsMouse && ctx.mouseX < x + DIAMOND && page > 0)
			hoveredArrow = -1;
		if (containsMouse && ctx.mouseX >= x + w - DIAMOND && page < pages - 1)
			hoveredArrow = 1;
		hoveredText = containsMouse && onText(ctx.mouseX);

		for (int side = 0; side < 2; side++)
		{
			boolean usable = side == 0 ? page > 0 : page < pages - 1;
			int left = side == 0 ? x : x + w - DIAMOND;
			// A disabled end is still drawn, but at 40% alpha.
			if (!usable)
				ctx.pushAlpha(0.4f);
			diamond.draw(ctx, left, y, DIAMOND, DIAMOND);
			TextureRef arrow = side == 0 ? arrowLeft : arrowRight;
			arrow.draw(ctx, left + 2, y + 6, 16, 16);
			if (!usable)
				ctx.popAlpha();
		}

		// Pages are zero-based internally, so page 0 of 3 is shown as 1 of 3.
		class_2561 text = class_2561.method_43469("menukit.pager.page", page + 1, pages);
		ctx.text(text, x + (w - DrawContext.font().method_27525(text)) / 2, y + (h - DrawContext.font().field_2000) / 2, white, true);
	}

	private boolean onText(double mx)
	{
		return mx >= x + DIAMOND && mx < x + w - DIAMOND;
	}

	@Override
	public boolean hasTooltip()
	{
		return hoveredArrow != 0 || hoveredText || super.hasTooltip();
	}

	@Override
	public List<class_2561> tooltipLines()
	{
		if (hoveredArrow != 0)
		{
			return List.of(class_2561.method_43471(
				hoveredArrow < 0 ? "menukit.pager.previous" : "menukit.pager.next"));
		}
		if (hoveredText)
		{
			List<class_2561> lines = new ArrayList<>(super.tooltipLines());
			lines.add(class_2561.method_43471("menukit.pager.jump"));
			return lines;
		}
		return super.tooltipLines();
	}

	@Override
	public boolean mouseDown(Click click)
	{
		// Only the first mouse button is taken, and only when there is more than one page.
		return click.button() == 0 && pages() > 1;
	}

	@Override
	public void click(Click click)
	{
		// Clicks in the middle zone give direction 0 and turn nothing; that zone is handled by the
		// label check below.
		int direction = click.x() < x + DIAMOND ? -1 : (click.x() >= x + w - DIAMOND ? 1 : 0);
		if (direction != 0 && turn(direction))
			playSound();

		if (onText(click.x()) && ui != null && pages() > 1)
		{
			playSound();
			Paged linked = linked();
			PageJumpDialog.open(
				ui, linked != null ? linked.page() : current, pages(), this::goTo);
		}
	}

	@Override
	public boolean wheel(double mouseX, double mouseY, double amount)
	{
		// Scrolling down (negative amount) goes to the next page, and scrolling up goes to the
		// previous one.
		return turn(amount < 0 ? 1 : -1);
	}

	public boolean turn(int direction)
	{
		Paged linked = linked();
		int page = linked != null ? linked.page() : current;
		return direction != 0 && goTo(page + direction);
	}

	public boolean goTo(int page)
	{
		Paged linked = linked();
		int current = linked != null ? linked.page() : this.current;
		// Rejecting the current page keeps onChange from firing for a jump to where the pager
		// already is; for example, goTo(2) on page 2 returns false.
		if (page == current || page < 0 || page >= pages())
			return false;
		if (linked != null)
			linked.page(page);
		else
			this.current = page;
		if (onChange != null)
			onChange.accept(page);
		return true;
	}
}
