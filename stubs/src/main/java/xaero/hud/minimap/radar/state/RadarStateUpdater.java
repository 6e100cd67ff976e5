// Stand-in for Xaero's RadarStateUpdater: decides which entities the radar lists.
package xaero.hud.minimap.radar.state;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

public class RadarStateUpdater {
    /** Whether the entity is hidden from the player's radar (the stand-in hides none). */
    public boolean isInvisibleTo(class_1297 entity, class_1657 player) {
        return false;
    }
}
