// Stand-in for Xaero's MinimapConfigClientUtils: reads the minimap size from the current profile.
package xaero.hud.minimap.config.util;

import xaero.common.HudMod;
import xaero.hud.minimap.common.config.option.MinimapProfiledConfigOptions;

public final class MinimapConfigClientUtils {
    private MinimapConfigClientUtils() {
    }

    public static int getEffectiveMinimapSize() {
        return HudMod.INSTANCE.getHudConfigs().getClientConfigManager().getCurrentProfile()
                .get(MinimapProfiledConfigOptions.SIZE);
    }
}
