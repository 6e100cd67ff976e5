/*
 * Measures a stack as the largest visible, non-absolute child plus its margins, so layered
 * children share one box. Arranging lays out each child from flowChildren() in the padded area,
 * placed on both axes by the one alignment crossAlign gives it, and then places absolute children.
 */
package net.quarovo.apexintegration.modules.menukit.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** All children placed in the same space - overlays and layered content. */
@Environment(EnvType.CLIENT)
public class Stack extends WidgetGroup {

    @Override
    protected Dim measureContent(int availW, int availH) {
        int contentW = 0;
        int contentH = 0;
        for (Widget child : children) {
            if (child.visible && !child.absolute) {
                // A growing child asks only for its minimum, since grow takes room rather than
                // claiming any; for example, a grow child with min-width 20 and margins 5 each
                // side counts as 30.
                int cw = child.width.kind() == Size.Kind.GROW ? child.minWidth : child.resolveWidth(availW, availH);
                int ch = child.height.kind() == Size.Kind.GROW ? child.minHeight : child.resolveHeight(availH, cw);
                contentW = Math.max(contentW, cw + child.margin.horizontal());
                contentH = Math.max(contentH, ch + child.margin.vertical());
            }
        }
        return new Dim(contentW, contentH);
    }

    @Override
    protected void arrange() {
        int areaX = x + padding.left();
        int areaY = y + padding.top();
        int areaW = w - padding.horizontal();
        int areaH = h - padding.vertical();
        for (Widget child : flowChildren()) {
            Align place = crossAlign(child);
            boolean stretch = place == Align.STRETCH;
            // Stretch fills the area less the margins, still clamped to min/max.
            int cw = stretch ? child.clampWidth(areaW - child.margin.horizontal()) : child.resolveWidth(areaW, areaH);
            int ch = stretch ? child.clampHeight(areaH - child.margin.vertical()) : child.resolveHeight(areaH, cw);
            int cx = switch (place) {
                case START, STRETCH -> areaX + child.margin.left();
                // Centring halves the free space: area 100, no margins, child 40 gives an offset
                // of 30.
                case CENTER -> areaX + child.margin.left() + (areaW - child.margin.horizontal() - cw) / 2;
                case END -> areaX + areaW - child.margin.right() - cw;
            };
            int cy = switch (place) {
                case START, STRETCH -> areaY + child.margin.top();
                case CENTER -> areaY + child.margin.top() + (areaH - child.margin.vertical() - ch) / 2;
                case END -> areaY + areaH - child.margin.bottom() - ch;
            };
            child.layout(cx, cy, cw, ch);
        }
        placeAbsolute();
    }
}
