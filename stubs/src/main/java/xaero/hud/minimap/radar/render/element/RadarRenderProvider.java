// Stand-in for Xaero's RadarRenderProvider: supplies radar entities to draw.
package xaero.hud.minimap.radar.render.element;

public class RadarRenderProvider {
    /** Whether radar icons draw over the minimap frame (not by default). */
    public boolean shouldRenderOverMinimap() {
        return false;
    }
}
