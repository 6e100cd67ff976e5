/*
 * Lays out in-flow children along one axis, horizontal or vertical as the subclass chooses.
 * measureContent reports a natural size in which growing children count at their minimum, while
 * arrange resolves fixed sizes first, shares the leftover main-axis space by weight through
 * shareOut, and then walks a cursor along the axis to place each child. Absolute children are
 * placed after the flow.
 */
package net.quarovo.apexintegration.modules.menukit.core;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Arranges in-flow children along one axis in document order. Children that grow share the
 * leftover space along the axis by weight.
 */
@Environment(EnvType.CLIENT)
public abstract class Flow extends WidgetGroup {
    /**
     * True lays children out along x; Column passes false, making y the main axis.
     */
    private final boolean horizontal;

    protected Flow(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        int mainTotal = 0;
        int crossMax = 0;
        int count = 0;
        int reservedSpace = 0;
        int totalWeight = 0;
        // The first pass totals margins and fixed widths and sums the grow weights, so growing
        // children can be given a share of the width that is left.
        if (horizontal) {
            int fixedTotal = 0;
            int showing = 0;
            for (Widget child : children) {
                if (!child.visible || child.absolute) continue;
                showing++;
                fixedTotal += child.margin.horizontal();
                if (child.width.kind() == Size.Kind.GROW) {
                    totalWeight += child.width.amount();
                } else {
                    fixedTotal += child.resolveWidth(availW, availH);
                }
            }

            // For example, availW 200, fixed total 80 and three showing children with gap 4 leave
            // 200 - 80 - 8 = 112; it never goes below zero.
            reservedSpace = Math.max(0, availW - fixedTotal - gap * Math.max(0, showing - 1));
        }

        for (Widget child : children) {
            if (!child.visible || child.absolute) continue;
            boolean grows = child.width.kind() == Size.Kind.GROW;
            int cw = grows
                    ? child.minWidth
                    : child.resolveWidth(availW, availH);

            int mainLen;
            if (grows && horizontal) {
                // The long product avoids overflow; with 112 reserved and a weight of 1 out of 2
                // the share is 56, then clamped to the child's limits.
                mainLen = totalWeight == 0 ? 0 : (int) ((long) reservedSpace * child.width.amount() / totalWeight);
                mainLen = child.clampWidth(mainLen);
            } else if (grows) {
                mainLen = child.resolveWidth(availW, availH);
            } else {
                mainLen = cw;
            }

            // The height is resolved for the width found above, so its share only affects this
            // height and not the reported main total.
            int ch = child.height.kind() == Size.Kind.GROW
                    ? child.minHeight
                    : child.resolveHeight(availH, mainLen);

            if (horizontal) {
                mainTotal += cw + child.margin.horizontal();
                crossMax = Math.max(crossMax, ch + child.margin.vertical());
            } else {
                mainTotal += ch + child.margin.vertical();
                crossMax = Math.max(crossMax, cw + child.margin.horizontal());
            }

            count++;
        }

        // Only the gaps between counted children are added, n - 1 of them.
        mainTotal += gap * Math.max(0, count - 1);
        return horizontal ? new Dim(mainTotal, crossMax) : new Dim(crossMax, mainTotal);
    }

    @Override
    protected void arrange() {
        int innerW = w - padding.horizontal();
        int innerH = h - padding.vertical();
        List<Widget> flow = flowChildren();
        int count = flow.size();
        // Per child: mainLen holds widths and crossLen heights on either axis; autoMain marks
        // the children that grow along this Flow's axis.
        int[] mainLen = new int[count];
        int[] crossLen = new int[count];
        boolean[] autoMain = new boolean[count];
        // used starts with the gaps between flow children and gains each margin and fixed size
        // below.
        int used = gap * Math.max(0, count - 1);
        boolean anyGrow = false;
        for (int i = 0; i < count; i++) {
            Widget child = flow.get(i);
            boolean stretch = crossAlign(child) == Align.STRETCH;
            if (horizontal) {
                used += child.margin.horizontal();
                autoMain[i] = child.width.kind() == Size.Kind.GROW;
                if (!autoMain[i]) {
                    mainLen[i] = child.resolveWidth(innerW, innerH);
                    used += mainLen[i];
                }
            } else {
                used += child.margin.vertical();
                // Stretched children take the inner width less their margins, within their limits.
                mainLen[i] = stretch
                        ? child.clampWidth(innerW - child.margin.horizontal())
                        : child.resolveWidth(innerW, innerH);
                autoMain[i] = child.height.kind() == Size.Kind.GROW;
                if (!autoMain[i]) {
                    crossLen[i] = child.resolveHeight(innerH, mainLen[i]);
                    used += crossLen[i];
                }
            }
            anyGrow |= autoMain[i];
        }

        // This can be negative when fixed children overflow; shareOut then gives growing children
        // nothing.
        int left = (horizontal ? innerW : innerH) - used;
        if (anyGrow) shareOut(flow, horizontal ? mainLen : crossLen, autoMain, left);

        // Heights in a horizontal Flow wait until the widths have been shared out, since a height
        // is resolved for its width.
        if (horizontal) {
            for (int i = 0; i < count; i++) {
                Widget child = flow.get(i);
                boolean stretch = crossAlign(child) == Align.STRETCH;
                crossLen[i] = stretch
                        ? child.clampHeight(innerH - child.margin.vertical())
                        : child.resolveHeight(innerH, mainLen[i]);
            }
        }

        // Alignment shifts the run only when nothing grows, because growing children take up the
        // leftover; for example, 40 left with CENTER shifts by 20.
        int shift = !anyGrow && left > 0
                ? (align == Align.CENTER ? left / 2 : align == Align.END ? left : 0)
                : 0;
        int cursor = (horizontal ? x + padding.left() : y + padding.top()) + shift;
        for (int i = 0; i < count; i++) {
            Widget child = flow.get(i);
            Widget.Align across = crossAlign(child);
            if (horizontal) {
                cursor += child.margin.left();
                child.layout(cursor, crossStart(across, y + padding.top(), innerH, crossLen[i], child.margin.top(), child.margin.bottom()), mainLen[i], crossLen[i]);
                // The cursor moves past the child, its far margin and one gap.
                cursor += mainLen[i] + child.margin.right() + gap;
            } else {
                cursor += child.margin.top();
                child.layout(crossStart(across, x + padding.left(), innerW, mainLen[i], child.margin.left(), child.margin.right()), cursor, mainLen[i], crossLen[i]);
                cursor += crossLen[i] + child.margin.bottom() + gap;
            }
        }
        placeAbsolute();
    }

    // Shares the leftover space among growing children by weight; children clamped by their
    // limits are frozen and the rest shared out once more.
    private void shareOut(List<Widget> flow, int[] sizes, boolean[] auto, int left) {
        // There are at most two passes: one share and one re-share after freezing; a child clamped
        // in the second pass keeps its clamped size without the rest being shared again.
        for (int pass = 0; pass < 2; pass++) {
            int weights = 0;
            for (int i = 0; i < sizes.length; i++) if (auto[i]) weights += weight(flow.get(i));
            // With no weight left there is nothing to share, so sizes stay as they are.
            if (weights == 0) return;

            int budget = Math.max(0, left);
            int given = 0;
            for (int i = 0; i < sizes.length; i++) {
                if (!auto[i]) continue;
                // Integer division floors; for example, a budget of 10 over three equal weights
                // gives 3 each, and the loop below adds the 1 left to the first growing child.
                sizes[i] = budget * weight(flow.get(i)) / weights;
                given += sizes[i];
            }

            for (int i = 0; i < sizes.length && given < budget; i++) {
                if (!auto[i]) continue;
                sizes[i]++;
                given++;
            }

            boolean frozenSomeone = false;
            for (int i = 0; i < sizes.length; i++) {
                if (!auto[i]) continue;
                Widget child = flow.get(i);
                int limited = horizontal ? child.clampWidth(sizes[i]) : child.clampHeight(sizes[i]);
                if (limited == sizes[i]) continue;

                // Freeze the clamped child so the remainder flows to the others.
                sizes[i] = limited;
                auto[i] = false;
                // left drops by the frozen size, so the next pass shares only what remains.
                left -= limited;
                frozenSomeone = true;
            }

            if (!frozenSomeone) return;
        }
    }

    private int weight(Widget child) {
        return horizontal ? child.width.amount() : child.height.amount();
    }

    /**
     * Places a child on the cross axis within the inner span starting at origin, where lo and hi
     * are its near and far margins.
     */
    private static int crossStart(Widget.Align across, int origin, int inner, int size, int lo, int hi) {
        return switch (across) {
            // STRETCH starts like START because its size already fills the span.
            case START, STRETCH -> origin + lo;
            // For example, inner 100, margins 4 and 6, and size 50 give origin + 4 + 20.
            case CENTER -> origin + lo + (inner - lo - hi - size) / 2;
            case END -> origin + inner - hi - size;
        };
    }
}
