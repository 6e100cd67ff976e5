// Stand-in for Minecraft's Monitor (intermediary class_313): a monitor and its current video mode.
package net.minecraft;

public final class class_313 {
    private final class_319 currentVideoMode;

    public class_313(class_319 currentVideoMode) {
        this.currentVideoMode = currentVideoMode;
    }

    /** getCurrentVideoMode. */
    public class_319 method_1617() {
        return currentVideoMode;
    }
}
