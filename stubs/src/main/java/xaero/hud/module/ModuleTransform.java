// Stand-in for Xaero's ModuleTransform: where a HUD module sits (offset from a screen corner).
package xaero.hud.module;

public class ModuleTransform {
    public boolean fromOldSystem;
    public boolean centered;
    public boolean fromRight;
    public boolean fromBottom;
    public int x;
    public int y;

    public ModuleTransform copy() {
        ModuleTransform copy = new ModuleTransform();
        copy.fromOldSystem = fromOldSystem;
        copy.centered = centered;
        copy.fromRight = fromRight;
        copy.fromBottom = fromBottom;
        copy.x = x;
        copy.y = y;
        return copy;
    }
}
