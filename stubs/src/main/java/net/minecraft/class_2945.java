// Stand-in for Minecraft's DataTracker (intermediary class_2945): an entity's tracked values, one per
// class_2940 key. Entity classes define their keys with an initial value; set/get really store them.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final class_1297 trackedEntity;
    private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

    public class_2945(class_1297 trackedEntity) {
        this.trackedEntity = trackedEntity;
    }

    /** Makes a new key for an entity class; ids continue from its superclass's keys. */
    public static synchronized <T> class_2940<T> register(Class<? extends class_1297> owner, String name) {
        int id = nextId(owner);
        NEXT_ID.put(owner, id + 1);
        return new class_2940<>(id, owner.getSimpleName() + "." + name);
    }

    private static int nextId(Class<?> owner) {
        Integer own = NEXT_ID.get(owner);
        if (own != null) return own;
        Class<?> parent = owner.getSuperclass();
        return parent == null || parent == Object.class ? 0 : nextId(parent);
    }

    /** Adds a key with its starting value (what the real tracker's builder does). */
    public <T> void define(class_2940<T> key, T initial) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate tracked data " + key);
        values.put(key, initial);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown tracked data " + key + " for " + trackedEntity);
        return (T) values.get(key);
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown tracked data " + key + " for " + trackedEntity);
        values.put(key, value);
    }
}
