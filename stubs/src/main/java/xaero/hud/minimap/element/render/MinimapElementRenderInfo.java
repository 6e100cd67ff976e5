// Stand-in for Xaero's MinimapElementRenderInfo: context of one minimap element draw.
package xaero.hud.minimap.element.render;

public class MinimapElementRenderInfo {
    public final MinimapElementRenderLocation location;

    public MinimapElementRenderInfo(MinimapElementRenderLocation location) {
        this.location = location;
    }
}
