package net.quarovo.apexintegration.modules.menukit.core;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * Arranges in-flow children in a two-dimensional grid in document order: rows of
 * {@code columns} cells. Rows are derived at layout time, not stored.
 *
 * <p>The cell size is the largest child's unless {@code cell="WxH"} states one. {@code
 * columns="auto"} (the default) fits as many columns as the width allows. {@code cell="wrap"}
 * instead keeps each child's own size and wraps it onto a new line when it won't fit.
 */
@Environment(EnvType.CLIENT)
public class Grid extends WidgetGroup {
    public static final AttrTable<Grid> ATTRS =
            AttrTable.extend(WidgetGroup.ATTRS, Grid.class)
                    .add("columns", AttrTable.NAME, null, Grid::columns)
                    .add("cell", AttrTable.NAME, null, Grid::cell);

    private int columns;
    private Dim cell;
    private boolean wrap;

    @Override
    public AttrTable<Grid> attrs() {
        return ATTRS;
    }

    private void columns(String raw) {
        // "auto" is stored as 0, which columnCount treats as fitting as many columns as the width
        // allows.
        if (raw.equals("auto")) {
            columns = 0;
            return;
        }

        try {
            columns = Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            // An unparsable value is set to 0 so that it fails the same check as zero or a
            // negative count.
            columns = 0;
        }

        if (columns < 1) throw new IllegalArgumentException("expected a number above 0, or auto");
    }

    private void cell(String raw) {
        // "wrap" and "fit" both leave the cell unset, which sizes cells from the largest child.
        wrap = raw.equals("wrap");
        cell = wrap || raw.equals("fit") ? null : Dim.parse(raw);
    }

    // Every child keeps its own size and wraps when the next will not fit. Shared by measuring
    // and placing, which must agree exactly.
    private Dim wrapped(List<Widget> flow, int availW, int availH, boolean place) {
        int[] childW = new int[flow.size()];
        int[] childH = new int[flow.size()];
        for (int i = 0; i < flow.size(); i++) {
            // Widths are capped at availW so one child alone never overflows its line.
            childW[i] = Math.min(availW, flow.get(i).fitWidth(availW, availH));
            childH[i] = flow.get(i).fitHeight(childW[i], availH);
        }

        int maxW = 0;
        int rowY = 0;
        int end;
        for (int start = 0; start < flow.size(); start = end) {
            end = start + 1;
            int lineW = childW[start];
            int lineH = childH[start];
            // Every line takes at least one child, even if it is wider than availW.
            while (end < flow.size() && lineW + gap + childW[end] <= availW) {
                lineW += gap + childW[end];
                lineH = Math.max(lineH, childH[end]);
                end++;
            }

            if (place) {
                // Lines start at the left, or are centred when the grid is centre-aligned.
                int lineX = x + padding.left()
                        + (align == Align.CENTER ? Math.max(0, availW - lineW) / 2 : 0);
                for (int i = start; i < end; i++) {
                    flow.get(i).layout(
                            lineX,
                            y + padding.top() + rowY + (lineH - childH[i]) / 2,
                            childW[i], childH[i]);
                    lineX += childW[i] + gap;
                }
            }

            maxW = Math.max(maxW, lineW);
            rowY += lineH + gap;
        }

        // The trailing gap is removed. With no children, the height is 0.
        return new Dim(maxW, Math.max(0, rowY - gap));
    }

    private Dim cellSize(List<Widget> flow, int availW, int availH) {
        // A stated cell size is used as given, even when children are larger.
        if (cell != null) return cell;

        int maxW = 0;
        int maxH = 0;
        for (Widget child : flow) {
            // The height is fitted to the child's own fitted width.
            int cw = child.fitWidth(availW, availH);
            maxW = Math.max(maxW, cw);
            maxH = Math.max(maxH, child.fitHeight(cw, availH));
        }

        return new Dim(maxW, maxH);
    }

    // A fixed count, or as many cells as fit the width.
    private int columnCount(Dim size, int availW) {
        // Example: availW 300 with 90-wide cells and a gap of 10 gives (300 + 10) / 100 = 3. At
        // least one column is always used.
        return columns > 0 ? columns : Math.max(1, (availW + gap) / Math.max(1, size.w() + gap));
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        List<Widget> flow = flowChildren();
        if (flow.isEmpty()) return Dim.ZERO;
        if (wrap) return wrapped(flow, availW, availH, false);

        Dim size = cellSize(flow, availW, availH);
        int cols = columnCount(size, availW);
        // This is ceiling division: 7 children in 3 columns make 3 rows.
        int rows = (flow.size() + cols - 1) / cols;
        return new Dim(cols * size.w() + gap * (cols - 1), rows * size.h() + gap * (rows - 1));
    }

    @Override
    protected void arrange() {
        List<Widget> flow = flowChildren();
        int innerW = w - padding.horizontal();
        int innerH = h - padding.vertical();
        if (wrap) {
            wrapped(flow, innerW, innerH, true);
            placeAbsolute();
            return;
        }

        Dim size = cellSize(flow, innerW, innerH);
        int cols = columnCount(size, innerW);
        for (int i = 0; i < flow.size(); i++) {
            Widget child = flow.get(i);
            int cellX = x + padding.left() + (i % cols) * (size.w() + gap);
            int cellY = y + padding.top() + (i / cols) * (size.h() + gap);
            // Each child is resolved against the cell, not the whole grid.
            int cw = child.resolveWidth(size.w(), size.h());
            int ch = child.resolveHeight(size.h(), cw);
            boolean centre = crossAlign(child) == Align.CENTER;
            boolean end = crossAlign(child) == Align.END;
            // Only START offsets by the margins; CENTER and END position against the bare cell.
            child.layout(
                    cellX + (centre ? (size.w() - cw) / 2 : end ? size.w() - cw : child.margin.left()),
                    cellY + (centre ? (size.h() - ch) / 2 : end ? size.h() - ch : child.margin.top()),
                    cw, ch);
        }

        placeAbsolute();
    }
}
