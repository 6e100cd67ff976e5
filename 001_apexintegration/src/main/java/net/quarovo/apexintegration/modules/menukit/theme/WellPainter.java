package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/**
 * Sunken well with cut corners: an edge colour with a fill inset inside it, each in a top and a
 * bottom colour. The top part ends at {@code split}: a fraction of the height, fixed pixels when
 * {@code >= 1}, counted from the bottom when negative.
 */
@Environment(EnvType.CLIENT)
public class WellPainter implements Painter {

    private final double split;
    private final int fillTop;
    private final int fillBottom;
    private final int edgeTop;
    private final int edgeBottom;

    public WellPainter(Theme theme, List<String> args) {
        split = args.isEmpty() ? 0.06 : Double.parseDouble(args.get(0));
        fillTop = theme.colour("well-top");
        fillBottom = theme.colour("well-bot");
        edgeTop = theme.colour("well-edge-top");
        edgeBottom = theme.colour("well-edge-bot");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        paint(ctx, x, y, w, h, h);
    }

    /**
     * The well shaped for the full height {@code h}, but painted only down to row {@code band}:
     * the rows below it, bottom corners included, are left for whatever sits there.
     */
    public void paint(DrawContext ctx, int x, int y, int w, int h, int band) {
        // Resolve where the top part ends, then paint run by run: the three corner rows at each end
        // one at a time with their own inset, the rows between in one run per colour. The fill sits
        // two pixels inside the edge.
        int edge = split < 0 ? Math.max(0, h + (int) split) :
                   split >= 1 ? Math.min(h, (int) split) : (int) (h * split);
        // Example of where the top part ends for h = 100: split 0.06 gives row 6, split 12 gives
        // row 12, split -10 gives row 90. Fixed and negative values are clamped into 0..h.
        // A band outside 0..h paints nothing or the whole well.
        int stop = Math.max(0, Math.min(band, h));
        for (int row = 0; row < stop; ) {
            // Inset of the cut corner. The first three rows get 3, 2, 1 and the last three get 1,
            // 2, 3; every other row gets 0. For h = 20, row 17 gives 17 - 16 = 1.
            int arch = row < 3 ? 3 - row : row >= h - 3 ? row - (h - 4) : 0;
            boolean top = row < edge;
            int end = row + 1;
            // A middle run stops at the split while still in the top part, and never runs into the
            // bottom three corner rows.
            if (arch == 0) end = Math.min(h - 3, top ? edge : h - 3);
            // Keeps every step at least one row long, so the loop always advances.
            end = Math.max(end, row + 1);
            // A run that crosses the band is cut at it.
            end = Math.min(end, stop);

            ctx.fill(x + arch, y + row, w - arch * 2, end - row, top ? edgeTop : edgeBottom);
            // The fill covers only rows 2 to h - 3, so the edge shows alone on the two outer rows
            // at each end.
            int r1 = Math.max(row, 2);
            int r2 = Math.min(end, h - 2);
            // The fill always sits two pixels inside the edge's own inset on that row.
            int inset = Math.max(2, arch + 2);
            ctx.fill(x + inset, y + r1, w - inset * 2, r2 - r1, top ? fillTop : fillBottom);
            row = end;
        }
    }
}
