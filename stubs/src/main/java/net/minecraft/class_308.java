// Stand-in for Minecraft's DiffuseLighting (intermediary class_308): the light directions for models in the GUI.
// The stand-in draws no models, so these set nothing.
package net.minecraft;

public final class class_308 {
    private class_308() {
    }

    /** disableGuiDepthLighting (flat item lighting). */
    public static void method_24210() {
    }

    /** enableGuiDepthLighting. */
    public static void method_24211() {
    }

    /** method_34742: the lighting for an entity shown in a GUI. */
    public static void method_34742() {
    }
}
