package net.quarovo.apexintegration.modules.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A saved placement for an element: top-left fractions of the available slack + scale, so the
 * layout means the same thing on any screen size.
 */
@Environment(EnvType.CLIENT)
public final class HudPlacement {

    /** Everything keeps this many px of breathing room off the screen edges. */
    public static final int EDGE = 4;

    /**
     * NaN until set by of(). load drops entries whose fractions are still NaN.
     */
    public float fx = Float.NaN; // fraction of (screenW - w - 2*EDGE), within [EDGE, screenW-w-EDGE]
    public float fy = Float.NaN; // fraction of (screenH - h - 2*EDGE), within [EDGE, screenH-h-EDGE]
    public float scale = 1.0f;
    /** Persisted hide toggle from the hud editor. Absent ({@code false}) = shown. */
    public boolean hidden;
    /** Horizontally centred on the screen. */
    public boolean centred;
    /** Saved footprint (px), used to reserve the slot of an element that has not laid out yet. */
    public int w;
    public int h;
    // Auto placements are written only when the layout places an element by itself.
    public boolean auto;
    /** The screen size an auto placement was made for. */
    public int screenW;
    public int screenH;

    public static HudPlacement of(int x, int y, int screenW, int screenH, int w, int h, float scale) {
        HudPlacement p = new HudPlacement();
        // Only an exact match marks it centred. x() then ignores fx, so the element stays centred
        // on any width.
        p.centred = x == centredX(screenW, w);
        // For a screen width of 400 and a width of 100, the slack is 292, and x 150 stores 146 /
        // 292 = 0.5. On a width of 800 that reads back as 4 + 346 = 350.
        p.fx = fraction(x, screenW - w - 2 * EDGE);
        p.fy = fraction(y, screenH - h - 2 * EDGE);
        p.w = w;
        p.h = h;
        p.scale = scale;
        return p;
    }

    private static float fraction(int position, int slack) {
        // No slack stores 0, which reads back as EDGE.
        return slack > 0 ? (float) (position - EDGE) / slack : 0.0f;
    }

    public static int centredX(int screenW, int w) {
        // Integer halves: a screen width of 401 and a width of 100 give 200 - 50 = 150.
        return screenW / 2 - w / 2;
    }

    public int x(int screenW, int w) {
        if (centred) return centredX(screenW, w);
        return EDGE + Math.round(fx * (screenW - w - 2 * EDGE));
    }

    public int y(int screenH, int h) {
        // There is no vertical centring; y always comes from the fraction.
        return EDGE + Math.round(fy * (screenH - h - 2 * EDGE));
    }

}
