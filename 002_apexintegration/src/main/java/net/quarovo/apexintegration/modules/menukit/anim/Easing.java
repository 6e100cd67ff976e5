package net.quarovo.apexintegration.modules.menukit.anim;

import java.util.Locale;

/** Easing curves mapping linear progress t in [0, 1] to eased progress. */
public enum Easing {
    LINEAR,
    QUAD_IN, QUAD_OUT, QUAD_IN_OUT,
    CUBIC_IN, CUBIC_OUT, CUBIC_IN_OUT,
    QUART_OUT, QUINT_OUT,
    SINE_IN_OUT,
    EXPO_OUT,
    // reel out : cubic bezier curve, solved for x then evaluated for y.
    REEL_OUT,
    // back : overshoots past the target and settles back.
    BACK_IN, BACK_OUT;

    // control points of the REEL_OUT cubic bezier (endpoints fixed at 0,0 and 1,1)
    private static final float BEZIER_X1 = 0.06f, BEZIER_Y1 = 0.86f, BEZIER_X2 = 0.12f, BEZIER_Y2 = 1.00f;

    // overshoot amount for the back curves
    private static final float BACK_1 = 1.70158f, BACK_3 = 2.70158f;

    /**
     * t is not clamped. Only EXPO_OUT and REEL_OUT pin the ends; the other curves extrapolate
     * outside [0, 1].
     */
    public float apply(float t) {
        float inverse = 1f - t;
        return switch (this) {
            case LINEAR       -> t;
            case QUAD_IN      -> t * t;
            case QUAD_OUT     -> 1f - inverse * inverse;
            // The two halves meet at t = 0.5: 2 * 0.25 = 0.5 and 1 - 1^2 / 2 = 0.5.
            case QUAD_IN_OUT  -> t < 0.5f ? 2f * t * t : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;
            case CUBIC_IN     -> t * t * t;
            case CUBIC_OUT    -> 1f - inverse * inverse * inverse;
            case CUBIC_IN_OUT -> t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
            case QUART_OUT    -> 1f - inverse * inverse * inverse * inverse;
            case QUINT_OUT    -> 1f - inverse * inverse * inverse * inverse * inverse;
            case SINE_IN_OUT  -> (1f - (float) Math.cos(Math.PI * t)) / 2f;
            // The guard is needed because 2^-10 is about 0.00098, so without it t = 1 would give
            // about 0.999 instead of exactly 1.
            case EXPO_OUT     -> t >= 1f ? 1f : 1f - (float) Math.pow(2d, -10f * t);
            // The bisection only searches s in [0, 1], so inputs at or past the ends are pinned
            // here.
            case REEL_OUT   -> t <= 0f ? 0f : t >= 1f ? 1f : reel(t);
            // BACK_3 = BACK_1 + 1, so t = 1 gives 2.70158 - 1.70158 = 1, and small t dips below 0.
            case BACK_IN      -> BACK_3 * t * t * t - BACK_1 * t * t;
            case BACK_OUT     -> 1f + BACK_3 * (t - 1f) * (t - 1f) * (t - 1f) + BACK_1 * (t - 1f) * (t - 1f);
        };
    }

    // finds the curve parameter s where x(s) = t with 20 bisection steps, then returns y(s).
    private static float reel(float t) {
        float low = 0f, high = 1f;
        float s = t;
        // Twenty halvings shrink the bracket to 1/2^20, about 1e-6, which is finer than float
        // steps near 1.
        for (int i = 0; i < 20; i++) {
            // Bisection needs x(s) to rise with s. It does, because 0 <= BEZIER_X1 <= BEZIER_X2 <=
            // 1.
            if (bezier(s, BEZIER_X1, BEZIER_X2) < t) low = s; else high = s;
            s = (low + high) / 2f;
        }
        return bezier(s, BEZIER_Y1, BEZIER_Y2);
    }

    // 1D cubic bezier with endpoints fixed at 0 & 1, used for both the x and the y coordinate.
    private static float bezier(float s, float one, float two) {
        float inverse = 1f - s;
        return 3f * inverse * inverse * s * one + 3f * inverse * s * s * two + s * s * s;
    }

    // resolve an easing by its name (e.g "cubic-out"): case-insensitive, dashes stand for underscores.
    public static Easing parse(String name) {
        // Unknown names throw IllegalArgumentException from valueOf, and a null name throws
        // NullPointerException.
        return valueOf(name.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
    }
}
