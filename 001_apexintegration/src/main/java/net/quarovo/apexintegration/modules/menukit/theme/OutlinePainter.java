/*
 * Draws a rectangular border as a background painter: the first argument is a theme colour and the
 * optional second is the number of nested one-pixel rings.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import org.jetbrains.annotations.NotNull;

/** A rectangle border drawn inside the allocation box, one pixel wide unless a width is given. */
@Environment(EnvType.CLIENT)
public class OutlinePainter implements Painter {
	private final int colour;
	private final int width;
	public OutlinePainter(@NotNull Theme theme, @NotNull List<String> args) {
		if (args.isEmpty() || args.size() > 2) {
			throw new IllegalArgumentException("outline takes a colour and an optional width");
		}
		colour = theme.parseColour(args.get(0));
		// The width must be a plain integer, otherwise Integer.parseInt throws a
		// NumberFormatException, which is itself an IllegalArgumentException; it defaults to one
		// ring.
		width = args.size() > 1 ? Integer.parseInt(args.get(1).trim()) : 1;
	}
	@Override
	public void paint(@NotNull DrawContext ctx, int x, int y, int w, int h) {
		// Each ring is inset one pixel on every side, so a width of 3 in a 20x10 box draws 20x10,
		// 18x8 and 16x6; a width of zero draws nothing.
		for (int i = 0; i < width; i++) ctx.outline(x + i, y + i, w - i * 2, h - i * 2, colour);
	}
}
