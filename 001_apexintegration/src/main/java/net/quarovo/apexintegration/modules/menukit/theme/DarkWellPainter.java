/*
 * Draws a recessed plaque from three nested rectangles: the outline, a rim inset one pixel and a
 * fill inset two. A one-pixel shadow then runs along the fill's top and left edges, giving the
 * sunken look. Arguments are not read.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code dark-well} — a recessed plaque with an inner shadow. */
@Environment(EnvType.CLIENT)
public class DarkWellPainter implements Painter {

    private final int outline, rim, fill, shadow;

    public DarkWellPainter(Theme theme, List<String> args) {
        this.outline = theme.colour("outline");
        this.rim = theme.colour("nav-rim");
        this.fill = theme.colour("nav-well");
        this.shadow = theme.colour("nav-shadow");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 2, rim);
        ctx.fill(x + 2, y + 2, w - 4, h - 4, fill);
        ctx.fill(x + 2, y + 2, w - 4, 1, shadow);
        ctx.fill(x + 2, y + 2, 1, h - 4, shadow);
    }
}
