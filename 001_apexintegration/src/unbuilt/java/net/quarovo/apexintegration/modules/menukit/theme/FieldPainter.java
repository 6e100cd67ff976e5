/*
 * Paints a text plaque: an outline, an inner ring inset one pixel and a fill inset two. A
 * one-pixel nav-rim lip covers the fill's bottom row at y + h - 3. Arguments are not read.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code field} — the text plaque. It takes no args. */
@Environment(EnvType.CLIENT)
public class FieldPainter implements Painter {

    private final int outline, inner, fill, lip;

    public FieldPainter(Theme theme, List<String> args) {
        this.outline = theme.colour("outline");
        this.inner = theme.colour("field-in1");
        this.fill = theme.colour("field-in2");
        this.lip = theme.colour("nav-rim");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 2, inner);
        ctx.fill(x + 2, y + 2, w - 4, h - 4, fill);
        ctx.fill(x + 2, y + h - 3, w - 4, 1, lip);
    }
}
