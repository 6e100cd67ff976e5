/*
 * Draws one entry of a Nav rail and passes its left clicks to the rail. The current row gets a
 * fill and two nested outlines, and a hovered enabled row gets a lighter fill. An optional count
 * is then right-aligned, an item or texture icon sits at the left, and the label is cut to fit the
 * space between. The package-visible back, current and count fields are read here and set by the
 * rail.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * One entry in the navigation rail: an item or icon, a label and an
 * optional count. The current row is filled and ringed in two tones.
 * {@code back} makes the row fire the rail's back listener instead of
 * selecting it.
 */
@Environment(EnvType.CLIENT)
public class NavRow extends Widget {

	public static final AttrTable<NavRow> ATTRS = AttrTable
			.extend(Widget.ATTRS, NavRow.class)
			.add("icon", AttrTable.TEXTURE, null, (r, v) -> ((NavRow) r).icon = v)
			.add("label", AttrTable.TEXT, null, (r, v) -> ((NavRow) r).label = v)
			.add("back", AttrTable.BOOL, null, (r, v) -> r.back = v);

	boolean back;
	boolean current;
	/** Drawn beside the name when positive. */
	int count;

	private TextureRef icon = TextureRef.NONE;
	/**
	 * When set and not empty, this item replaces the texture icon.
	 */
	private class_1799 item;
	private class_2561 label = class_2561.method_43473();

	private int hoverFill;
	private int currentFill;
	private int ringOuter;
	private int ringInner;
	private int white;
	private int dim;
	private int currentText;
	private int countText;

	@Override
	public AttrTable<? extends NavRow> attrs() {
		return ATTRS;
	}

	public NavRow label(class_2561 label) {
		this.label = label;
		return this;
	}

	/** An item icon in place of the texture one. */
	public NavRow item(class_1799 item) {
		this.item = item;
		return this;
	}

	@Override
	public void onBuild(Theme theme) {
		// A back row with no sound of its own takes the theme's "back" sound.
		if (sound == null)
			if (back) sound = theme.soundOrNone("back");
		super.onBuild(theme);
		hoverFill = theme.colour("nav-hover");
		currentFill = theme.colour("nav-on");
		ringOuter = theme.colour("eq-out");
		ringInner = theme.colour("eq-mid");
		white = theme.colour("text");
		dim = theme.colour("dim");
		currentText = theme.colour("nav-current");
		countText = theme.colour("count");
	}

	@Override
	protected void draw(DrawContext ctx) {
		class_327 font = DrawContext.font();
		if (current) {
			ctx.fill(x, y, w, h, currentFill);
			ctx.outline(x, y, w, h, ringOuter);
			ctx.outline(x + 1, y + 1, w - 2, h - 2, ringInner);
		} else if (enabled && containsMouse)
			ctx.fill(x, y, w, h, hoverFill);

		// Centres a 7-pixel line of text, so a row of height 19 puts it 6 below the top.
		int textY = y + (h - 7) / 2;
		int right = x + w - 4;
		if (count > 0) {
			String number = Integer.toString(count);
			// The count is right-aligned by moving right left by its width and then 4 more, so the
			// label stops short of it.
			ctx.text(class_2561.method_43470(number), right -= font.method_1727(number),
					textY, countText, true);
			right -= 4;
		}

		if (item != null && !item.method_7960())
			ctx.graphics.method_51427(item, x + 2, y + (h - 16) / 2);
		else {
			if (!enabled)
				ctx.pushAlpha(0.5f);
			icon.draw(ctx, x + 2, y + (h - 15) / 2, 16, 16);
			if (!enabled)
				ctx.popAlpha();
		}
		// The label starts at x + 22, past the 2-pixel margin, the 16-pixel icon and a 4-pixel
		// gap, and is ellipsized to end at right.
		ctx.text(DrawContext.ellipsize(label, right - (x + 22)),
				x + 22, textY, current ? currentText : enabled ? white : dim, true);
	}

	@Override
	public boolean mouseDown(Click click) {
		return click.button() == 0;
	}

	@Override
	public void click(Click click) {
		if (parent instanceof Nav nav) {
			// A row outside a Nav ignores clicks; pressing the lit row again is silent, but
			// Nav.clicked still runs so it can report a reselect.
			if (back || !current)
				playSound();
			nav.clicked(this);
		}
	}
}
