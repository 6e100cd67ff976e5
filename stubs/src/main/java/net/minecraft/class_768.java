// Stand-in for Minecraft's Rect2i (intermediary class_768): a mutable integer rectangle (x, y, width,
// height). Used by the Jade stand-in's TooltipRect; no Minecraft group lists it.
package net.minecraft;

public class class_768 {
    private final int x;
    private int y;
    private final int width;
    private final int height;

    public class_768(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** getX. */
    public int method_3321() {
        return x;
    }

    /** getY. */
    public int method_3322() {
        return y;
    }

    /** getWidth. */
    public int method_3319() {
        return width;
    }

    /** getHeight. */
    public int method_3320() {
        return height;
    }

    /** setY. */
    public void method_35781(int y) {
        this.y = y;
    }
}
