// Stand-in for Xaero's BuiltInPushBoxes: the built-in pushboxes (the boss bar one here).
package xaero.hud.pushbox;

import xaero.common.IXaeroMinimap;
import xaero.hud.pushbox.boss.IBossHealthPushBox;

public final class BuiltInPushBoxes {
    private static final IBossHealthPushBox BOSS_HEALTH = new IBossHealthPushBox() {
    };

    private BuiltInPushBoxes() {
    }

    public static IBossHealthPushBox getBossHealthPushBox(IXaeroMinimap minimap) {
        return BOSS_HEALTH;
    }
}
