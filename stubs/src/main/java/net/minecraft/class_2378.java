// Stand-in for Minecraft's Registry (intermediary class_2378): id <-> value maps holding what is registered,
// plus tag memberships. A registry with a default id answers unknown ids with that default entry.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    @Nullable
    private final class_2960 defaultId;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final Map<class_2960, List<class_6880<T>>> tags = new HashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: unknown ids and values answer with the entry under defaultId. */
    public class_2378(class_5321<? extends class_2378<T>> key, @Nullable class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** register: adds the value under the id and returns it. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    /** registerReference: adds the value under the id and returns its entry. */
    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
        return registry.add(id, entry);
    }

    private synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
        }
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(class_5321.method_29179(key, id), value);
        byId.put(id, entry);
        byValue.put(value, entry);
        return entry;
    }

    /** Stand-in hook (not in the game): makes a tag hold the given registered values. */
    public synchronized void bindTag(class_6862<T> tag, List<T> members) {
        List<class_6880<T>> entries = new ArrayList<>();
        for (T member : members) {
            class_6880.class_6883<T> entry = byValue.get(member);
            if (entry != null) {
                entries.add(entry);
            }
        }
        tags.put(tag.comp_327(), entries);
    }

    /** get(id): the value, the default value for a defaulted registry, else null. */
    @Nullable
    public synchronized T method_10223(@Nullable class_2960 id) {
        class_6880.class_6883<T> entry = id == null ? null : byId.get(id);
        if (entry == null && defaultId != null) {
            entry = byId.get(defaultId);
        }
        return entry == null ? null : entry.comp_349();
    }

    /** getId(value): the value's id, the default id for a defaulted registry, else null. */
    @Nullable
    public synchronized class_2960 method_10221(T value) {
        class_6880.class_6883<T> entry = byValue.get(value);
        return entry != null ? entry.method_40237().method_29177() : defaultId;
    }

    /** getOrEmpty(id). */
    public synchronized Optional<T> method_17966(@Nullable class_2960 id) {
        class_6880.class_6883<T> entry = id == null ? null : byId.get(id);
        return entry == null ? Optional.empty() : Optional.of(entry.comp_349());
    }

    /** iterateEntries(tag): the tag's members, none for an unknown tag. */
    public synchronized Iterable<class_6880<T>> method_40286(class_6862<T> tag) {
        return List.copyOf(tags.getOrDefault(tag.comp_327(), List.of()));
    }

    /** getEntryList(tag): the tag's members, empty for an unknown tag. */
    public synchronized Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag) {
        List<class_6880<T>> members = tags.get(tag.comp_327());
        return members == null ? Optional.empty() : Optional.of(new class_6885.class_6888<>(tag, members));
    }

    /** Whether the registered value is in the tag. */
    public synchronized boolean isIn(T value, class_6862<T> tag) {
        List<class_6880<T>> members = tags.get(tag.comp_327());
        class_6880.class_6883<T> entry = byValue.get(value);
        return members != null && entry != null && members.contains(entry);
    }

    /** streamEntries. */
    public synchronized Stream<class_6880.class_6883<T>> method_40270() {
        return List.copyOf(byId.values()).stream();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (class_6880.class_6883<T> entry : byId.values()) {
            values.add(entry.comp_349());
        }
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
