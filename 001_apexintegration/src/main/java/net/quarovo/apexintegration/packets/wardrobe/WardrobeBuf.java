/*
 * Gathers the encode and decode steps for the lists and UUIDs nested inside the wardrobe payloads,
 * so the payloads that use them share one layout. Each write method has a read partner that
 * consumes exactly what it produced: a list as a count followed by its elements, and a UUID as its
 * two 64-bit halves.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_8824;
import net.minecraft.class_9129;

/**
 * Codec helpers for the Wardrobe payloads' nested structures, so the records keep their
 * packet-shaped fields without the codec work drowning them.
 */
final class WardrobeBuf {

    static void writeStrings(class_9129 buf, List<String> values) {
        buf.method_10804(values.size());
        for (String value : values) buf.method_10814(value);
    }

    static List<String> readStrings(class_9129 buf) {
        int count = buf.method_10816();
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) values.add(buf.method_19772());
        return values;
    }

    static void writeComponents(class_9129 buf, List<class_2561> values) {
        buf.method_10804(values.size());
        for (class_2561 value : values) class_8824.field_49666.encode(buf, value);
    }

    static List<class_2561> readComponents(class_9129 buf) {
        int count = buf.method_10816();
        List<class_2561> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) values.add(class_8824.field_49666.decode(buf));
        return values;
    }

    /**
     * A null value throws NullPointerException here before anything is written. The most
     * significant half goes first, and readUuid reads it first.
     */
    static void writeUuid(class_9129 buf, UUID value) {
        buf.method_52974(value.getMostSignificantBits());
        buf.method_52974(value.getLeastSignificantBits());
    }

    static UUID readUuid(class_9129 buf) {
        long most = buf.readLong();
        return new UUID(most, buf.readLong());
    }

}
