package net.quarovo.apexintegration.packets.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8824;
import net.minecraft.class_9129;

/**
 * Codec helpers shared by the profile payloads: components, stacks and count-prefixed lists, so
 * the records keep their packet-shaped fields without the codec work drowning them.
 */
final class ProfileBuf {
    private ProfileBuf() {
    }

    static void writeComponent(class_9129 buf, class_2561 value) {
        class_8824.field_49666.encode(buf, value);
    }

    static class_2561 readComponent(class_9129 buf) {
        return class_8824.field_49666.decode(buf);
    }

    /**
     * Stacks go through the optional codec, because empty armour and icon slots are sent as empty
     * stacks.
     */
    static void writeStack(class_9129 buf, class_1799 value) {
        class_1799.field_49268.encode(buf, value);
    }

    static class_1799 readStack(class_9129 buf) {
        return class_1799.field_49268.decode(buf);
    }

    /** VarInt count first, then each entry through the given writer; readList consumes exactly this. */
    static <T> void writeList(class_9129 buf, List<T> values, BiConsumer<class_9129, T> write) {
        buf.method_10804(values.size());
        for (T value : values) write.accept(buf, value);
    }

    static <T> List<T> readList(class_9129 buf, Function<class_9129, T> read) {
        int count = buf.method_10816();
        // Capacity is capped by the bytes left, so a bogus count does not preallocate a huge list.
        // The loop still reads count entries, and a negative count makes the constructor throw.
        List<T> values = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int i = 0; i < count; i++) values.add(read.apply(buf));
        return values;
    }

    static void writeStrings(class_9129 buf, List<String> values) {
        writeList(buf, values, (b, value) -> b.method_10814(value));
    }

    static List<String> readStrings(class_9129 buf) {
        return readList(buf, b -> b.method_19772());
    }

    static void writeComponents(class_9129 buf, List<class_2561> values) {
        writeList(buf, values, ProfileBuf::writeComponent);
    }

    static List<class_2561> readComponents(class_9129 buf) {
        return readList(buf, ProfileBuf::readComponent);
    }
}
