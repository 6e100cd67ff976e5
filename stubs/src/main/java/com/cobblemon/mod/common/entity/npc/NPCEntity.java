// Stand-in for Cobblemon's NPCEntity: a Cobblemon NPC in the world, with its aspects.
package com.cobblemon.mod.common.entity.npc;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

public class NPCEntity extends class_1309 {
    public static final class_1299<NPCEntity> TYPE = new class_1299<>("npc", 0.6F, 1.8F);

    private final Set<String> aspects = new LinkedHashSet<>();

    public NPCEntity(class_1937 world) {
        super(TYPE, world);
    }

    /** The NPC's aspects; change them through this set. */
    public Set<String> getAspects() {
        return aspects;
    }
}
