// Stand-in for Minecraft's EntitySpawnS2CPacket / ClientboundAddEntityPacket (intermediary class_2604): the
// vanilla packet that spawns an entity; only the entity id is kept. (Reached by the mod only through Cobblemon's
// SpawnExtraDataEntityPacket.)
package net.minecraft;

public class class_2604 {
    private final int entityId;

    public class_2604(int entityId) {
        this.entityId = entityId;
    }

    /** getEntityId. */
    public int method_11167() {
        return entityId;
    }
}
