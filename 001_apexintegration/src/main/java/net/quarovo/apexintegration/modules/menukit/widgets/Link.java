/*
 * Shows one line of text as a clickable link in the theme's cyan, sized to the font's width of the
 * text and its line height, underlined while enabled and hovered and drawn half transparent when
 * disabled. A left press claims the click, and click() then plays the widget's sound and hands the
 * Click to the optional listener.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A standalone clickable word, underlined on hover.
 */
@Environment(EnvType.CLIENT)
public class Link extends Widget {

	/**
	 * The "text" attribute goes through text(), so text set from XML also marks the layout dirty.
	 */
	public static final AttrTable<Link> ATTRS = AttrTable
			.extend(Widget.ATTRS, Link.class)
			.add("text", AttrTable.TEXT, null, Link::text);

	private class_2561 text = class_2561.method_43473();
	private int colour = -1;
	private Consumer<Click> onClick;

	@Override
	public AttrTable<? extends Link> attrs() {
		return ATTRS;
	}

	@Override
	public void onBuild(Theme theme) {
		super.onBuild(theme);
		colour = theme.colour("cyan");
	}

	public Link text(class_2561 text) {
		this.text = text;
		// The measured width depends on the text, so new text needs a fresh layout.
		markDirty();
		return this;
	}

	public Link onClick(Consumer<Click> onClick) {
		this.onClick = onClick;
		return this;
	}

	@Override
	protected Dim measureContent(int availW, int availH) {
		return new Dim(DrawContext.font().method_27525(text), DrawContext.font().field_2000);
	}

	@Override
	protected void draw(DrawContext ctx) {
		if (!enabled)
			ctx.pushAlpha(0.5f);
		ctx.text(text, x, y, colour, true);
		if (enabled && containsMouse)
			ctx.fill(x, y + DrawContext.font().field_2000 - 1, w, 1, colour);
		if (!enabled)
			ctx.popAlpha();
	}

	@Override
	public boolean mouseDown(Click click) {
		return click.button() == 0;
	}

	@Override
	public void click(Click click) {
		playSound();
		if (onClick != null)
			onClick.accept(click);
	}
}
