/*
 * Draws a toggle pip: an outline around a body inset one pixel, filled with chip-on while on is
 * set and chip-fill otherwise. on starts from whether the args contain "on" and can be flipped
 * between paints.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code chip [on]} — a toggle pip. */
@Environment(EnvType.CLIENT)
public class ChipPainter implements Painter {

    private final int outline, fill, lit;
    public boolean on;

    public ChipPainter(Theme theme, List<String> args) {
        this.on = args.contains("on");
        this.outline = theme.colour("outline");
        this.fill = theme.colour("chip-fill");
        this.lit = theme.colour("chip-on");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 2, on ? lit : fill);
    }
}
