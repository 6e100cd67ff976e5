package net.quarovo.apexintegration.modules.menukit.anim;

/**
 * One numeric interpolation: {@code from} to {@code to} over {@code millis}
 * with an {@code easing}, handed to the caller's {@code apply} sink each
 * frame. Values are unitless floats; the caller owns the unit.
 */
public record Tween(float from, float to, int millis, Easing easing, Tween.Apply apply) {

    /** The per-frame sink: whatever the tween drives. */
    public interface Apply {
        void set(float value);
    }

    public static Tween of(float from, float to, int millis, Easing easing, Apply apply) {
        return new Tween(from, to, millis, easing, apply);
    }

    /** Applies the value at an elapsed offset; the end value lands exactly at {@code millis}. */
    void at(long elapsed) {
        // Also covers millis 0, so there is no division by zero.
        if (elapsed >= millis) {
            apply.set(to); // exact end value: teardown and settling rely on landing, not approaching
        } else {
            // from 10 to 30, LINEAR, at half of millis gives 20; a negative offset is clamped to
            // progress 0.
            apply.set(from + (to - from) * easing.apply(Math.max(0f, (float) elapsed / millis)));
        }
    }
}
