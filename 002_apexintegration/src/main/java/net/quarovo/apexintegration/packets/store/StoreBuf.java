/*
 * Gives the store packets one way to encode each kind of value: strings, text components, item
 * stacks, and lists made of an entry count followed by the entries. The typed list helpers at the
 * end only bind a single-value helper to list(), so every packet encodes list elements the same
 * way. On write, null is replaced by a default value and is never encoded.
 */
package net.quarovo.apexintegration.packets.store;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_8824;
import net.minecraft.class_9129;

/**
 * Read and write helpers shared by the store packets.
 */
public final class StoreBuf {
    private StoreBuf() {
    }

    public static void component(class_9129 buf, class_2561 value) {
        // A null component is written as the value of class_2561.method_43473(), so the receiver
        // gets that value and never null.
        class_8824.field_49666.encode(buf, value == null ? class_2561.method_43473() : value);
    }

    public static class_2561 component(class_9129 buf) {
        return class_8824.field_49666.decode(buf);
    }

    public static void stack(class_9129 buf, class_1799 value) {
        // Null stacks are treated the same way: they are written as class_1799.field_8037.
        class_1799.field_49268.encode(buf, value == null ? class_1799.field_8037 : value);
    }

    public static class_1799 stack(class_9129 buf) {
        return class_1799.field_49268.decode(buf);
    }

    public static void string(class_9129 buf, String value) {
        // Null is written as "", so the reader cannot tell a null string from an empty one.
        buf.method_10814(value == null ? "" : value);
    }

    public static String string(class_9129 buf) {
        return buf.method_19772();
    }

    /** Write a list as VarInt count plus entries. A null list travels as empty. */
    public static <T> void list(class_9129 buf, List<T> value, BiConsumer<class_9129, T> write) {
        buf.method_10804(value == null ? 0 : value.size());
        if (value == null) {
            return;
        }
        for (T entry : value) {
            write.accept(buf, entry);
        }
    }

    /** Read a list written by {@link #list}. */
    public static <T> List<T> list(class_9129 buf, Function<class_9129, T> read) {
        int count = buf.method_10816();
        // The starting capacity is capped at 1024, so a large count does not allocate a large
        // array before any entries are read. For example, a count of 5000 starts at 1024 and the
        // list grows as entries arrive. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<T> value = new ArrayList<>(Math.min(count, 1024));
        for (int i = 0; i < count; i++) {
            value.add(read.apply(buf));
        }
        return value;
    }

    public static void strings(class_9129 buf, List<String> value) {
        list(buf, value, StoreBuf::string);
    }

    public static List<String> strings(class_9129 buf) {
        return list(buf, StoreBuf::string);
    }

    public static void components(class_9129 buf, List<class_2561> value) {
        list(buf, value, StoreBuf::component);
    }

    public static List<class_2561> components(class_9129 buf) {
        return list(buf, StoreBuf::component);
    }

    public static void ints(class_9129 buf, List<Integer> value) {
        list(buf, value, (b, v) -> b.method_10804(v));
    }

    public static List<Integer> ints(class_9129 buf) {
        return list(buf, class_2540::method_10816);
    }
}
