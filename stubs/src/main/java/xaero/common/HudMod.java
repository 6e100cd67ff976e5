// Stand-in for Xaero's Minimap HudMod: the mod instance, holding its config profiles and settings.
package xaero.common;

import xaero.common.config.HudConfigs;
import xaero.common.settings.ModSettings;

public class HudMod implements IXaeroMinimap {
    public static final HudMod INSTANCE = new HudMod();

    private final HudConfigs hudConfigs = new HudConfigs();
    private final ModSettings settings = new ModSettings();

    public HudConfigs getHudConfigs() {
        return hudConfigs;
    }

    public ModSettings getSettings() {
        return settings;
    }
}
