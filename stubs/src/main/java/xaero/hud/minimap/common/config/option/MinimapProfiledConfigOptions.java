// Stand-in for Xaero's MinimapProfiledConfigOptions: the minimap's per-profile options. The stand-in
// knows none of Xaero's real choices, so SIZE offers no values and defaults to 0.
package xaero.hud.minimap.common.config.option;

import java.util.List;

import xaero.lib.common.config.option.ConfigOption;

public final class MinimapProfiledConfigOptions {
    public static final ConfigOption<Integer> SIZE = new ConfigOption<>("size", 0, List.of());

    private MinimapProfiledConfigOptions() {
    }
}
