package net.quarovo.apexintegration.modules.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A box on screen in GUI pixels, with the scale the element is drawn at. The right and bottom
 * edges are exclusive.
 */
@Environment(EnvType.CLIENT)
public record HudRect(int x, int y, int w, int h, float scale) {

    public int right() {
        return x + w;
    }

    public int bottom() {
        return y + h;
    }

    /** The same size and scale, moved to (x, y). */
    public HudRect at(int x, int y) {
        return new HudRect(x, y, w, h, scale);
    }

    /** True when the two boxes share an area; boxes that only touch do not overlap. */
    public boolean overlaps(HudRect other) {
        return x < other.right() && right() > other.x() && y < other.bottom() && bottom() > other.y();
    }

    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }
}
