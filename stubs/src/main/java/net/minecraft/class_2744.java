// Stand-in for Minecraft's EntityEquipmentUpdateS2CPacket (intermediary class_2744): what an entity wears
// or holds, per equipment slot.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public class class_2744 {
    private final int entityId;
    private final List<Pair<class_1304, class_1799>> equipmentList;

    public class_2744(int entityId, List<Pair<class_1304, class_1799>> equipmentList) {
        this.entityId = entityId;
        this.equipmentList = List.copyOf(equipmentList);
    }

    public int method_11820() {
        return entityId;
    }

    public List<Pair<class_1304, class_1799>> method_30145() {
        return equipmentList;
    }
}
