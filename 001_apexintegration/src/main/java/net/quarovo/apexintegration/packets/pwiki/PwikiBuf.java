/*
 * Writes and reads counted lists of strings and of class_2561 values on a class_9129 buffer. Each
 * writer puts the list size first and then every element in list order. The matching reader reads
 * that count back and decodes that many elements, so a writer and its reader must sit at the same
 * position in a packet layout.
 */
package net.quarovo.apexintegration.packets.pwiki;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_8824;
import net.minecraft.class_9129;

/** Small string/component list helpers shared by the pwiki packet codecs. */
final class PwikiBuf {
    static void writeStrings(class_9129 buf, List<String> values) {
        buf.method_10804(values.size());
        for (String value : values) buf.method_10814(value);
    }

    static List<String> readStrings(class_9129 buf) {
        int count = buf.method_10816();
        // Initial capacity is capped at the remaining readable bytes, so a large count read from
        // the buffer cannot preallocate more slots than bytes left; the loop still runs count
        // times.
        List<String> values = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int i = 0; i < count; i++) values.add(buf.method_19772());
        return values;
    }

    static void writeComponents(class_9129 buf, List<class_2561> values) {
        buf.method_10804(values.size());
        for (class_2561 value : values) class_8824.field_49666.encode(buf, value);
    }

    static List<class_2561> readComponents(class_9129 buf) {
        int count = buf.method_10816();
        List<class_2561> values = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int i = 0; i < count; i++) values.add(class_8824.field_49666.decode(buf));
        return values;
    }
}
