// Stand-in for Xaero's MinimapSession: the minimap module's state while in a world.
package xaero.hud.minimap.module;

import xaero.hud.minimap.config.util.MinimapConfigClientUtils;
import xaero.hud.module.HudModule;
import xaero.hud.module.ModuleSession;

public class MinimapSession extends ModuleSession {
    public MinimapSession(HudModule<MinimapSession> module) {
        super(module);
    }

    /** Whether the minimap hides while a screen is open (off in the stand-in). */
    public boolean getHideMinimapUnderScreen() {
        return false;
    }

    /** Width in GUI pixels: the configured size (screen pixels) divided by the GUI scale. */
    public int getWidth(double scale) {
        return (int) Math.ceil(MinimapConfigClientUtils.getEffectiveMinimapSize() / scale);
    }

    public int getHeight(double scale) {
        return getWidth(scale);
    }
}
