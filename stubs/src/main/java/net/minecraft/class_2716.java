// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket (intermediary class_2716): the ids of the entities the
// server removes.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

public class class_2716 {
    private final IntList entityIds;

    public class_2716(int... entityIds) {
        this.entityIds = new IntArrayList(entityIds);
    }

    public IntList method_36548() {
        return entityIds;
    }
}
