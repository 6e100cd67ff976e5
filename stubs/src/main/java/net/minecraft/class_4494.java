// Stand-in for Minecraft's GlDebugInfo (intermediary class_4494): the graphics driver's strings. There is no GL
// context in the stand-in, so they are empty.
package net.minecraft;

public final class class_4494 {
    private class_4494() {
    }

    /** getVendor. */
    public static String method_22088() {
        return "";
    }

    /** getRenderer. */
    public static String method_22090() {
        return "";
    }

    /** getVersion. */
    public static String method_22091() {
        return "";
    }
}
