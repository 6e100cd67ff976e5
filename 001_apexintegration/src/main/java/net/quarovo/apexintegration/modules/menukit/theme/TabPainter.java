/*
 * Paints a notebook tab from four theme colour tokens; an inactive tab starts two pixels lower, so
 * the active tab stands above its neighbours.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import org.jetbrains.annotations.NotNull;

/** A notebook tab; the active one is raised. */
@Environment(EnvType.CLIENT)
public class TabPainter implements Painter {
	/**
	 * Public and mutable, so a caller can switch the tab on or off after construction; it is read
	 * on every paint.
	 */
	public boolean active;
	private final int edge;
	private final int on;
	private final int off;
	private final int line;
	public TabPainter(@NotNull Theme theme, @NotNull List<String> args) {
		active = args.contains("active");
		edge = theme.colour("tab-edge");
		on = theme.colour("well-top");
		off = theme.colour("tab-off");
		line = theme.colour("tab-line");
	}
	@Override
	public void paint(@NotNull DrawContext ctx, int x, int y, int w, int h) {
		int top = active ? 0 : 2;
		// This fill and the next are offset by one pixel on different axes, so together they form
		// the edge with its top corners clipped.
		ctx.fill(x + 1, y + top, w - 2, h - top, edge);
		ctx.fill(x, y + top + 1, w, h - top - 1, edge);
		// The body is inset two pixels on the left, right and top but runs to the bottom of the
		// box, so the tab stays open at the bottom.
		ctx.fill(x + 2, y + top + 2, w - 4, h - top - 2, active ? on : off);
		// A one-pixel line along the top of the body marks the active tab.
		if (active) ctx.fill(x + 2, y + top + 2, w - 4, 1, line);
	}
}
