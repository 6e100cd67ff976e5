/*
 * Draws a checkbox: an outline, a well inset one pixel and, while on is set, a mark inset two
 * pixels. on starts from whether the args contain "on" and is public, so callers can flip it
 * between paints.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code checkbox [on]} — a box, marked when on. */
@Environment(EnvType.CLIENT)
public class CheckboxPainter implements Painter {

    private final int outline, fill, mark;
    public boolean on;

    public CheckboxPainter(Theme theme, List<String> args) {
        this.on = args.contains("on");
        this.outline = theme.colour("outline");
        this.fill = theme.colour("nav-well");
        this.mark = theme.colour("good");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 2, fill);
        if (on) {
            ctx.fill(x + 2, y + 2, w - 4, h - 4, mark);
        }
    }
}
