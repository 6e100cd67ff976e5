package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Stack;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A stack that reacts to clicks. When selected it paints a tinted fill framed by two 1px
 * rings behind its children. The {@code hover} attribute adds a flat overlay tint while the
 * mouse is over a clickable area.
 *
 * <p>{@code onClick} fires on a LEFT press, {@code onRightClick} on a RIGHT press; either
 * makes the area clickable, and an area with neither stays inert.
 */
@Environment(EnvType.CLIENT)
public class ClickArea extends Stack {

	public static final AttrTable<ClickArea> ATTRS = AttrTable.extend(WidgetGroup.ATTRS, ClickArea.class)
		.add("hover", AttrTable.COLOUR, null, (c, v) -> ((ClickArea) c).hover = v);

	private int hover;

	@Override
	public AttrTable<? extends ClickArea> attrs() { return ATTRS; }
	private boolean selected;
	private int selectedFill;
	private int ringOuter;
	private int ringInner;

	private Consumer<Click> onClick;
	private Consumer<Click> onRightClick;

	public ClickArea onClick(Consumer<Click> handler) {
		this.onClick = handler;
		return this;
	}

	public ClickArea onRightClick(Consumer<Click> handler) {
		this.onRightClick = handler;
		return this;
	}

	public ClickArea selected(boolean value) { this.selected = value; return this; }

	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		selectedFill = theme.colour("nav-on");
		ringOuter = theme.colour("eq-out");
		ringInner = theme.colour("eq-mid");
	}

	/**
	 * Unselected areas draw as a plain {@link Stack}. When selected, the fill and the two
	 * rings are drawn before the children, so child art reaching the edge stays visible.
	 */
	@Override
	protected void draw(DrawContext ctx) {
		if (selected) {
			// Stack.draw does this part; a selected area paints its own background here.
			if (paint != null) paint.paint(ctx, x, y, w, h);
			ctx.fill(x, y, w, h, selectedFill);
			ctx.outline(x, y, w, h, ringOuter);
			ctx.outline(x + 1, y + 1, w - 2, h - 2, ringInner);

			if (clip) ctx.pushClip(x, y, w, h);
			for (Widget child : children) child.render(ctx);
			if (clip) ctx.popClip();
		} else {
			super.draw(ctx);
		}
		// After the children: the tint must cover a child that fills the area to the edge.
		if (hover != 0 && containsMouse && enabled && (onClick != null || onRightClick != null))
			ctx.fill(x, y, w, h, hover);
	}

	@Override
	public boolean mouseDown(Click click) {
		// Declaring a handler is what makes the area clickable: an unwired area stays inert.
		return click.button() == 0 ? onClick != null : onRightClick != null;
	}

	@Override
	public void click(Click click) {
		if (onClick == null) return;
		playSound();
		onClick.accept(click);
	}

	@Override
	public void rightClick(Click click) {
		if (onRightClick == null) return;
		playSound();
		onRightClick.accept(click);
	}
}
