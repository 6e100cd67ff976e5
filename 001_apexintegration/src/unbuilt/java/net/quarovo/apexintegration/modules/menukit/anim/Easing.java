/*
 * Maps linear progress t to eased progress through a switch over the constants, and `parse` turns
 * an authored name into a constant.
 */
package net.quarovo.apexintegration.modules.menukit.anim;

import java.util.Locale;

/**
 * The easing curves, mapping linear progress 0..1 to eased progress.
 */
public enum Easing {
    LINEAR,
    QUAD_IN,
    QUAD_OUT,
    QUAD_IN_OUT,
    CUBIC_IN,
    CUBIC_OUT,
    CUBIC_IN_OUT,
    QUART_OUT,
    QUINT_OUT,
    SINE_IN_OUT,
    EXPO_OUT,
    BACK_IN,
    BACK_OUT;

    /**
     * `BACK_3` is `BACK_1` plus one; with these, `BACK_IN` at t=0.5 gives 2.70158*0.125 -
     * 1.70158*0.25 ≈ -0.088, dipping below zero before ending at 1.
     */
    private static final float BACK_1 = 1.70158f;
    private static final float BACK_3 = 2.70158f;

    public float apply(float t) {
        float u = 1f - t;
        return switch (this) {
            case LINEAR -> t;
            case QUAD_IN -> t * t;
            case QUAD_OUT -> 1f - u * u;
            case QUAD_IN_OUT -> t < 0.5f ? 2f * t * t : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;
            case CUBIC_IN -> t * t * t;
            case CUBIC_OUT -> 1f - u * u * u;
            case CUBIC_IN_OUT -> t < 0.5f
                    ? 4f * t * t * t
                    : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
            case QUART_OUT -> 1f - u * u * u * u;
            case QUINT_OUT -> 1f - u * u * u * u * u;
            case SINE_IN_OUT -> (1f - (float) Math.cos(Math.PI * t)) / 2f;
            // The guard pins t=1 to exactly 1; the formula alone gives 1 - 2^-10 ≈ 0.999.
            case EXPO_OUT -> t >= 1f ? 1f : 1f - (float) Math.pow(2, -10f * t);
            case BACK_IN -> BACK_3 * t * t * t - BACK_1 * t * t;
            case BACK_OUT -> 1f + BACK_3 * (t - 1f) * (t - 1f) * (t - 1f)
                    + BACK_1 * (t - 1f) * (t - 1f);
        };
    }

    /** Parses an authored name (LINEAR, QUAD_OUT, ...); hyphens and case tolerated. */
    public static Easing parse(String name) {
        // "quad-out" becomes `QUAD_OUT`; an unknown name makes `valueOf` throw
        // `IllegalArgumentException`.
        return valueOf(name.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
    }
}
