/*
 * Counts recorded removals for each integer id so that each one can be consumed once later. All
 * counts are dropped at the end of every client tick once init has registered the clear.
 */
package net.quarovo.apexintegration.utils;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

@Environment(EnvType.CLIENT)
public final class EarlyEntityRemovals {

    private static final Int2IntOpenHashMap removed = new Int2IntOpenHashMap();

    private EarlyEntityRemovals() {

    }

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> removed.clear());
    }

    public static void record(int id) {
        removed.addTo(id, 1);
    }

    public static boolean consume(int id) {
        // A missing id reads as the map's default of zero, so the method returns false and leaves
        // the map unchanged.
        int count = removed.get(id);
        if (count <= 0) {
            return false;
        }

        if (count == 1) {
            removed.remove(id);
        } else {
            removed.put(id, count - 1);
        }

        return true;
    }
}
