// Stand-in for Jade's TooltipRect: where the tooltip wants to be drawn (expectedRect) and where it will
// be drawn (rect, which before-render callbacks may move).
package snownee.jade.api.ui;

import net.minecraft.class_768;

public class TooltipRect {
    public final class_768 rect;
    public final class_768 expectedRect;

    public TooltipRect(int x, int y, int width, int height) {
        this.rect = new class_768(x, y, width, height);
        this.expectedRect = new class_768(x, y, width, height);
    }
}
