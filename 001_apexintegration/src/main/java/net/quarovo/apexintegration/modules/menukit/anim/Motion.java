package net.quarovo.apexintegration.modules.menukit.anim;

/**
 * The reduced-motion flag, toggled by {@link #flip()}. When reduced,
 * sequences settle instantly unless they opt out.
 */
public final class Motion {

    /**
     * start() reads this flag, so a flip affects only sequences started afterwards; running ones
     * keep playing.
     */
    private static boolean reduced;

    private Motion() {
    }

    public static boolean reduced() {
        return reduced;
    }

    public static void flip() {
        reduced = !reduced;
    }
}
