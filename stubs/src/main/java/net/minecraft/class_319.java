// Stand-in for Minecraft's VideoMode (intermediary class_319): width, height and refresh rate of a monitor mode.
package net.minecraft;

public final class class_319 {
    private final int width;
    private final int height;
    private final int refreshRate;

    public class_319(int width, int height, int refreshRate) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    /** getWidth. */
    public int method_1668() {
        return width;
    }

    /** getHeight. */
    public int method_1669() {
        return height;
    }

    /** getRefreshRate. */
    public int method_1671() {
        return refreshRate;
    }
}
