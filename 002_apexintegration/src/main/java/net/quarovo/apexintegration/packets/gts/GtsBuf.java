/*
 * Provides paired write and read helpers that the GTS packet codecs compose. Each writer has an
 * overload taking only the buffer that reads the same bytes back. Writers map null to a default
 * (empty string, empty component, the field_8037 stack, empty list) so records with missing fields
 * still encode. The list helpers write a count and then each element, and the typed helpers for
 * strings, components, ints and criteria build on them.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.quarovo.apexintegration.modules.gts.GtsFormat;

/**
 * Wire codec helpers for the GTS packets.
 *
 * <p>Components are read back with any {@code <tr:…>} tags converted through
 * {@link GtsFormat#text}.
 */
public final class GtsBuf {

    private GtsBuf() {}

    public static void uuid(class_9129 buf, UUID uuid) {
        // Writes the most significant half first. The reader passes its two readLong results to
        // the UUID constructor in argument order, which matches this.
        buf.method_52974(uuid.getMostSignificantBits());
        buf.method_52974(uuid.getLeastSignificantBits());
    }

    public static UUID uuid(class_9129 buf) {
        return new UUID(buf.readLong(), buf.readLong());
    }

    /** Serialises a component; null is written as an empty component. */
    public static void component(class_9129 buf, class_2561 component) {
        class_8824.field_49666.encode(buf, component == null ? class_2561.method_43473() : component);
    }

    /**
     * Reads a component, converting any {@code <tr:…>} tags the server wired
     * into it.
     */
    public static class_2561 component(class_9129 buf) {
        class_2561 component = class_8824.field_49666.decode(buf);
        // The tag check looks at the component's plain string, so components without the tag skip
        // GtsFormat.text and come back as decoded.
        return component.getString().contains("<tr:") ? GtsFormat.text(component) : component;
    }

    public static void stack(class_9129 buf, class_1799 stack) {
        // Null is sent as class_1799.field_8037, so a reader gets that stack back rather than
        // null.
        class_1799.field_49268.encode(buf, stack == null ? class_1799.field_8037 : stack);
    }

    public static class_1799 stack(class_9129 buf) {
        return class_1799.field_49268.decode(buf);
    }

    public static void string(class_9129 buf, String value) {
        buf.method_10814(value == null ? "" : value);
    }

    /** Writes a length-prefixed list; {@code writer} is invoked once per element. A null list is written as empty. */
    public static <T> void list(class_9129 buf, List<T> list, BiConsumer<class_9129, T> writer) {
        // A null list writes a count of zero and no items, so it decodes as an empty ArrayList;
        // null does not survive the round trip.
        buf.method_10804(list == null ? 0 : list.size());
        if (list == null) return;
        for (T item : list) {
            writer.accept(buf, item);
        }
    }

    /** Reads a length-prefixed list written by {@link #list}. */
    public static <T> List<T> list(class_9129 buf, Function<class_9129, T> reader) {
        int count = buf.method_10816();
        // The decoded list is a mutable ArrayList sized from the count just read.
        List<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(reader.apply(buf));
        }
        return list;
    }

    public static void strings(class_9129 buf, List<String> list) {
        list(buf, list, GtsBuf::string);
    }

    public static List<String> strings(class_9129 buf) {
        return list(buf, class_2540::method_19772);
    }

    public static void components(class_9129 buf, List<class_2561> list) {
        list(buf, list, GtsBuf::component);
    }

    public static List<class_2561> components(class_9129 buf) {
        return list(buf, GtsBuf::component);
    }

    public static void ints(class_9129 buf, List<Integer> list) {
        list(buf, list, class_2540::method_10804);
    }

    public static List<Integer> ints(class_9129 buf) {
        return list(buf, class_2540::method_10816);
    }

    // --- Criterion --------------------------------------------------------

    public static void criterion(class_9129 buf, Criterion criterion) {
        // Writes the type first, then its values as a string list. The reader takes the type with
        // a plain string read, which matches because string() only swaps null for an empty string.
        string(buf, criterion.type());
        strings(buf, criterion.values());
    }

    public static Criterion criterion(class_9129 buf) {
        return new Criterion(buf.method_19772(), strings(buf));
    }

    public static void criteria(class_9129 buf, List<Criterion> list) {
        list(buf, list, GtsBuf::criterion);
    }

    public static List<Criterion> criteria(class_9129 buf) {
        return list(buf, GtsBuf::criterion);
    }
}
