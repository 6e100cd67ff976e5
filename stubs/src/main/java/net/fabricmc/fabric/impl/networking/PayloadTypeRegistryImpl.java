// Stand-in for Fabric API's payload type registry: payload id -> (type, codec), per direction.
package net.fabricmc.fabric.impl.networking;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Keeps each payload type and its codec by id, with one registry per play direction; unlike Fabric
 * API, there are no configuration-phase registries.
 */
public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<class_9129> {
    public static final PayloadTypeRegistryImpl PLAY_S2C = new PayloadTypeRegistryImpl("play s2c");
    public static final PayloadTypeRegistryImpl PLAY_C2S = new PayloadTypeRegistryImpl("play c2s");

    /** One registered payload type and its codec. */
    public record Entry<T extends class_8710>(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec) {
    }

    private final String name;
    private final Map<String, Entry<?>> byId = new LinkedHashMap<>();

    private PayloadTypeRegistryImpl(String name) {
        this.name = name;
    }

    @Override
    public synchronized <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        String key = PayloadIds.idOf(id);
        if (byId.containsKey(key)) {
            throw new IllegalArgumentException("Packet type " + key + " is already registered (" + name + ")");
        }
        byId.put(key, new Entry<>(id, codec));
    }

    public synchronized Entry<?> get(String id) {
        return byId.get(id);
    }

    public synchronized Map<String, Entry<?>> entries() {
        return Map.copyOf(byId);
    }
}
