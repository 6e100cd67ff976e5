// Stand-in for Minecraft's EntityPassengersSetS2CPacket (intermediary class_2752): who rides an entity.
package net.minecraft;

public class class_2752 {
    private final int entityId;
    private final int[] passengerIds;

    public class_2752(int entityId, int[] passengerIds) {
        this.entityId = entityId;
        this.passengerIds = passengerIds.clone();
    }

    public int method_11350() {
        return entityId;
    }

    public int[] method_11349() {
        return passengerIds.clone();
    }
}
