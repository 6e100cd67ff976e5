// Stand-in for Xaero's MinimapElementRenderLocation: where a minimap element is being drawn.
package xaero.hud.minimap.element.render;

public enum MinimapElementRenderLocation {
    IN_MINIMAP,
    OVER_MINIMAP,
    IN_GAME,
    WORLD_MAP
}
