// Stand-in for Minecraft's MathHelper (intermediary class_3532): clamping, rounding, lerp and trig helpers.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** clamp(int). */
    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float). */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double). */
    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** ceil(float). */
    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }

    /** floor(double). */
    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    /** lerp(float). */
    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** sin(float). */
    public static float method_15374(float value) {
        // Calls Math.sin directly; the game reads a precomputed sine table, so results can differ
        // slightly.
        return (float) Math.sin(value);
    }

    /** sqrt(float). */
    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }
}
