package net.quarovo.apexintegration.modules.menukit.dev;

import net.quarovo.apexintegration.modules.menukit.core.Dim;

/** One frame size per entry. Null means use the real window. */
public final class SizeCycler {

    private static final Dim[] SIZES = {
            null,
            new Dim(640, 360),
            new Dim(683, 384),
            new Dim(720, 405),
            new Dim(800, 450),
            new Dim(860, 360),
            new Dim(960, 540),
    };

    /**
     * Starts at 0, the real window.
     */
    private static int index;

    private SizeCycler() {}

    public static void next() {
        // After the last size it wraps back to the real window.
        index = (index + 1) % SIZES.length;
    }

    /** The forced frame size, or null for the real window. */
    public static Dim forced() {
        return SIZES[index];
    }
}
