/*
 * Paints a sunken text field as three nested fills, each one pixel inside the last, with an
 * optional one-pixel strip near the bottom in the theme's `nav-rim` colour.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** The well a name or a value is typed into. */
@Environment(EnvType.CLIENT)
public class FieldPainter implements Painter {

    private final int outline;
    private final int inner;
    private final int fill;
    private final int lip;

    public FieldPainter(Theme theme, List<String> args) {
        this.outline = theme.colour("outline");
        this.inner = theme.colour("field-in1");
        this.fill = theme.colour("field-in2");
        this.lip = theme.colour("nav-rim");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        // The plain `Painter` call always includes the lip.
        paint(ctx, x, y, w, h, true);
    }

    /**
     * Paints the field; {@code lip} adds the strip along the bottom.
     */
    public void paint(DrawContext ctx, int x, int y, int w, int h, boolean lip) {
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 2, inner);
        ctx.fill(x + 2, y + 2, w - 4, h - 4, fill);

        if (lip) {
            // The innermost fill covers rows 2 to h-3, so the lip replaces its last row, inset by
            // the same two pixels on each side.
            ctx.fill(x + 2, y + h - 3, w - 4, 1, this.lip);
        }
    }
}
