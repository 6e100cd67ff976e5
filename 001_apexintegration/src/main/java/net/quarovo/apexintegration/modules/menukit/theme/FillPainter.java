/*
 * Covers the whole area with one colour parsed by the theme from the single argument; any other
 * argument count throws IllegalArgumentException at construction.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code fill <colour>} — one flat colour. */
@Environment(EnvType.CLIENT)
public class FillPainter implements Painter {

    private final int colour;

    public FillPainter(Theme theme, List<String> args) {
        if (args.size() != 1) {
            throw new IllegalArgumentException("fill takes one colour");
        }
        this.colour = theme.parseColour(args.get(0));
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, colour);
    }
}
