/*
 * Paints the backing of a NEW flag: a border, a fill inset one pixel and a one-pixel highlight
 * along the fill's top row. Arguments are not read.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code new-pill} — the "NEW" flag backing. */
@Environment(EnvType.CLIENT)
public class NewPillPainter implements Painter {

    private final int border, fill, light;

    public NewPillPainter(Theme theme, List<String> args) {
        this.border = theme.colour("new-border");
        this.fill = theme.colour("new-fill");
        this.light = theme.colour("new-light");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, border);
        ctx.fill(x + 1, y + 1, w - 2, h - 2, fill);
        ctx.fill(x + 1, y + 1, w - 2, 1, light);
    }
}
