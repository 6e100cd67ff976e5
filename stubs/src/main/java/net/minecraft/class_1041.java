// Stand-in for Minecraft's Window (intermediary class_1041): a window without a native handle. It keeps the
// framebuffer size (1280x720 at start) and the GUI scale; the scaled size is the framebuffer size over the scale,
// rounded up (1280x720 at scale 2 gives 640x360).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public final class class_1041 {
    /** handle: no GLFW window exists in the stand-in, so it is 0. */
    private final long field_5187 = 0L;
    private int framebufferWidth;
    private int framebufferHeight;
    private double scaleFactor = 1.0;
    private int scaledWidth;
    private int scaledHeight;
    private String title = "";

    public class_1041(int framebufferWidth, int framebufferHeight) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        method_4475(1.0);
    }

    /** getHandle. */
    public long method_4490() {
        return field_5187;
    }

    /** getFramebufferWidth. */
    public int method_4489() {
        return framebufferWidth;
    }

    /** getFramebufferHeight. */
    public int method_4506() {
        return framebufferHeight;
    }

    /** getWidth: the window size in screen pixels, the framebuffer size here. */
    public int method_4480() {
        return framebufferWidth;
    }

    /** getHeight. */
    public int method_4507() {
        return framebufferHeight;
    }

    /** getScaledWidth. */
    public int method_4486() {
        return scaledWidth;
    }

    /** getScaledHeight. */
    public int method_4502() {
        return scaledHeight;
    }

    /** getScaleFactor. */
    public double method_4495() {
        return scaleFactor;
    }

    /** setScaleFactor. */
    public void method_4475(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        int w = (int) (framebufferWidth / scaleFactor);
        int h = (int) (framebufferHeight / scaleFactor);
        this.scaledWidth = framebufferWidth / scaleFactor > w ? w + 1 : w;
        this.scaledHeight = framebufferHeight / scaleFactor > h ? h + 1 : h;
    }

    /** calculateScaleFactor: the largest scale up to guiScale (0 = no limit) that keeps at least 320x240. */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int factor = 1;
        while (factor != guiScale && factor < framebufferWidth && factor < framebufferHeight
                && framebufferWidth / (factor + 1) >= 320 && framebufferHeight / (factor + 1) >= 240) {
            factor++;
        }
        if (forceUnicodeFont && factor % 2 != 0) {
            factor++;
        }
        return factor;
    }

    /**
     * Stand-in helper for the launcher: a new framebuffer size, as when the window is resized (call the client's
     * method_15993 afterwards so the scale and the open screen follow).
     */
    public void resize(int framebufferWidth, int framebufferHeight) {
        this.framebufferWidth = Math.max(1, framebufferWidth);
        this.framebufferHeight = Math.max(1, framebufferHeight);
        method_4475(scaleFactor);
    }

    /** getMonitor: no monitor is known to the stand-in. */
    @Nullable
    public class_313 method_20831() {
        return null;
    }

    /** isFullscreen. */
    public boolean method_4498() {
        return false;
    }

    /** setTitle. */
    public void method_24286(String title) {
        this.title = title;
    }

    /** The title last set (stand-in helper). */
    public String title() {
        return title;
    }
}
