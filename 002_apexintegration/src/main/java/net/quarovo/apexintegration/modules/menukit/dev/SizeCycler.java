package net.quarovo.apexintegration.modules.menukit.dev;

import net.quarovo.apexintegration.modules.menukit.core.Dim;

/**
 * Cycles the dev-mode size override. A {@code null} entry means no size is forced, which is the
 * default.
 */
public final class SizeCycler {

    private static final Dim[] SIZES = {
            null,
            new Dim(640, 360),
            new Dim(640, 377),
            new Dim(672, 378)
    };

    /**
     * Index 0 is the null entry, so no size is forced at first. next wraps back to it after the
     * last size.
     */
    private static int index;

    private SizeCycler() {}

    public static void next() {
        index = (index + 1) % SIZES.length;
    }

    /** The forced canvas, or {@code null} when no size is forced. */
    public static Dim forced() {
        return SIZES[index];
    }
}
