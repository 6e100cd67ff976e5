/*
 * Paints a footer bar from layered bands, then cuts recessed wells whose positions come from the
 * args as x,w pairs measured from the bar's left edge.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/**
 * {@code footer <x,w>,<x,w>,…} — a footer bar with recessed wells, each given as an
 * x offset and a width.
 */
@Environment(EnvType.CLIENT)
public class FooterPainter implements Painter {

    private final int[] wells;
    private final int outline, rim, top, bottom, base, well, wellRim;

    public FooterPainter(Theme theme, List<String> args) {
        // An odd count throws; each value is trimmed and parsed, so a non-number throws
        // NumberFormatException.
        if (args.size() % 2 != 0) {
            throw new IllegalArgumentException("footer takes its wells as x,w pairs");
        }
        this.wells = args.stream().mapToInt(arg -> Integer.parseInt(arg.trim())).toArray();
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
        // For h = 30: the rim covers rows 1–27, the top band rows 2–26, the bottom band rows 15–26
        // over it, and the base line row 28. That leaves row 27 as rim and row 29 as outline.
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 3, rim);
        ctx.fill(x + 2, y + 2, w - 4, h - 5, top);
        ctx.fill(x + 2, y + h / 2, w - 4, h - 3 - h / 2, bottom);
        ctx.fill(x + 1, y + h - 2, w - 2, 1, base);
        // Each well's rim is one pixel wider on each side and runs from row 5 for h - 12 rows. The
        // well inside it runs from row 6 for h - 14 rows. Wells are drawn last, so they sit over
        // the bands.
        for (int i = 0; i < wells.length; i += 2) {
            ctx.fill(x + wells[i] - 1, y + 5, wells[i + 1] + 2, h - 12, wellRim);
            ctx.fill(x + wells[i], y + 6, wells[i + 1], h - 14, well);
        }
    }
}
