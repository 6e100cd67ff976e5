// Stand-in for Xaero's ModuleSession: a HUD module's state while in a world.
package xaero.hud.module;

public class ModuleSession {
    protected final HudModule<?> module;

    public ModuleSession(HudModule<?> module) {
        this.module = module;
    }

    public boolean isActive() {
        return module.isEnabled();
    }
}
