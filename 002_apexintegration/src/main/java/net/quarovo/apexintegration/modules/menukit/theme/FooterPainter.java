/*
 * Paints a footer bar as layered fills (outline, rim, top face, a darker bottom band and a base
 * line), then cuts one well per x,w argument pair. The pairs are parsed once into `wells`, and the
 * colours are read once from the theme.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/**
 * A footer strip with wells sunk into it.
 *
 * <p>The wells' geometry comes from the arguments, as x,w pairs - {@code footer(12,168, ...)};
 * only the colours come from the theme.
 */
@Environment(EnvType.CLIENT)
public class FooterPainter implements Painter {

    private final int[] wells; // x, w pairs
    private final int outline;
    private final int rim;
    private final int top;
    private final int bottom;
    private final int base;
    private final int well;
    private final int wellRim;

    public FooterPainter(Theme theme, List<String> args) {
        // An odd number of arguments would leave a well without a width, so it is refused. Any
        // entry that is not an integer makes `parseInt` throw.
        if (args.size() % 2 != 0) {
            throw new IllegalArgumentException("footer takes its wells as x,w pairs");
        }

        this.wells = args.stream().mapToInt(a -> Integer.parseInt(a.trim())).toArray();
        this.outline = theme.colour("outline");
        this.rim = theme.colour("foot-rim");
        this.top = theme.colour("foot-top");
        this.bottom = theme.colour("foot-bot");
        this.base = theme.colour("foot-base");
        this.well = theme.colour("foot-well");
        this.wellRim = theme.colour("foot-well-rim");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 3, rim);

        ctx.fill(x + 2, y + 2, w - 4, h - 5, top);
        // Drawn after the top face, this band overwrites its last four rows (h-7 to h-4). The base
        // then fills row h-2, and row h-1 keeps the outline.
        ctx.fill(x + 2, y + h - 7, w - 4, 4, bottom);
        ctx.fill(x + 1, y + h - 2, w - 2, 1, base);

        // Well x values are offsets from the footer's left edge. For the pair 12,168 the rim spans
        // x+11 with width 170, over rows 5 to h-8, and the well spans x+12 with width 168, over
        // rows 6 to h-9.
        for (int i = 0; i < wells.length; i += 2) {
            ctx.fill(x + wells[i] - 1, y + 5, wells[i + 1] + 2, h - 12, wellRim);
            ctx.fill(x + wells[i], y + 6, wells[i + 1], h - 14, well);
        }
    }
}
