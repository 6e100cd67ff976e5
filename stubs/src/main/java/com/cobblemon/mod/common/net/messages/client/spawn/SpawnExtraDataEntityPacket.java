// Stand-in for Cobblemon's SpawnExtraDataEntityPacket: spawns an entity from the vanilla spawn packet it wraps,
// then applies Cobblemon's extra data to it.
package com.cobblemon.mod.common.net.messages.client.spawn;

import java.util.function.Function;

import net.minecraft.class_1297;
import net.minecraft.class_2604;
import net.minecraft.class_310;

public class SpawnExtraDataEntityPacket {
    private final class_2604 vanillaSpawnPacket;
    private final Function<class_310, class_1297> factory;

    /** factory makes the entity for the client's world; it gets the vanilla packet's entity id. */
    public SpawnExtraDataEntityPacket(class_2604 vanillaSpawnPacket, Function<class_310, class_1297> factory) {
        this.vanillaSpawnPacket = vanillaSpawnPacket;
        this.factory = factory;
    }

    public class_2604 getVanillaSpawnPacket() {
        return vanillaSpawnPacket;
    }

    /** Makes the entity and adds it to the client's world; nothing happens outside a world. */
    public void spawnAndApply(class_310 client) {
        if (client.field_1687 == null) return;
        class_1297 entity = factory.apply(client);
        entity.method_5838(vanillaSpawnPacket.method_11167());
        client.field_1687.method_53875(entity);
    }
}
