// Stand-in for Minecraft's ScreenshotRecorder (intermediary class_318): copies a framebuffer's last frame.
package net.minecraft;

public final class class_318 {
    private class_318() {
    }

    /** takeScreenshot(framebuffer): a NativeImage holding a copy of the frame. */
    public static class_1011 method_1663(class_276 framebuffer) {
        return new class_1011(framebuffer.image());
    }
}
