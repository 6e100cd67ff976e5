// Stand-in for Minecraft's NbtCompound (intermediary class_2487): named NBT elements; typed getters answer a
// default (0, "", an empty compound or list) when the key is missing or holds another type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Pattern;
import org.jetbrains.annotations.Nullable;

public final class class_2487 implements class_2520 {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /**
     * Insertion order is kept here, so getKeys, write and toSnbt follow put order; Minecraft's
     * compound keeps its entries in a HashMap, which has no such order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }

    /**
     * Only nesting depth is bounded here; Minecraft's reader also charges what it reads against a
     * byte quota and fails once it is exceeded.
     */
    static class_2487 readPayload(DataInput input, int depth) throws IOException {
        class_2487 compound = new class_2487();
        byte type;
        while ((type = input.readByte()) != END_TYPE) {
            String key = input.readUTF();
            compound.entries.put(key, class_2520.readPayload(type, input, depth + 1));
        }
        return compound;
    }

    /** getKeys. */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** isEmpty. */
    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** get. */
    @Nullable
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** contains(key). */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** put: returns the element it replaced. */
    @Nullable
    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    /** getString. */
    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    /** getCompound: the compound under the key, else a new empty one. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, elementType): the list when it holds that type (or is empty), else a new empty list. */
    public class_2499 method_10554(String key, int elementType) {
        if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == elementType)) {
            return list;
        }
        return new class_2499();
    }

    @Override
    public byte method_10711() {
        return COMPOUND_TYPE;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            output.writeByte(entry.getValue().method_10711());
            output.writeUTF(entry.getKey());
            entry.getValue().method_10713(output);
        }
        output.writeByte(END_TYPE);
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            copy.entries.put(entry.getKey(), entry.getValue().method_10707());
        }
        return copy;
    }

    @Override
    public String toSnbt() {
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            String key = SIMPLE_KEY.matcher(entry.getKey()).matches() ? entry.getKey() : class_2519.quote(entry.getKey());
            out.add(key + ":" + entry.getValue().toSnbt());
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return toSnbt();
    }
}
