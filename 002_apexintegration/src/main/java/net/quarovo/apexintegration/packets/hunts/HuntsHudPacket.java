/*
 * Carries the hunt cards the client HUD shows, each with group, title and tag texts, an accent
 * int, an icon stack, detail lines and remaining and total durations in milliseconds, and hands
 * them to HuntsHudClient.handle. The codec writes an entry count and then each entry's fields in a
 * fixed order. The decoder rebuilds the entries by reading that same sequence.
 */
package net.quarovo.apexintegration.packets.hunts;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.hunts.HuntsHudClient;

public record HuntsHudPacket(List<Entry> entries) implements class_8710 {
    public static final class_8710.class_9154<HuntsHudPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "hunts_hud"));
    public static final class_9139<class_9129, HuntsHudPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                // The count goes first so the decoder knows how many entries to read. An empty
                // list encodes as just a zero count.
                buf.method_10804(packet.entries().size());
                for (Entry entry : packet.entries()) {
                    class_8824.field_49666.encode(buf, entry.group());
                    buf.method_53002(entry.accent());
                    class_8824.field_49666.encode(buf, entry.title());
                    class_8824.field_49666.encode(buf, entry.tags());
                    class_1799.field_49268.encode(buf, entry.icon());
                    // Details carry their own count because each entry can have a different number
                    // of lines. With zero details, nothing follows the count before the two
                    // durations.
                    buf.method_10804(entry.details().size());
                    for (class_2561 detail : entry.details()) {
                        class_8824.field_49666.encode(buf, detail);
                    }
                    buf.method_10791(entry.remainingMillis());
                    buf.method_10791(entry.totalMillis());
                }
            },
            buf -> {
                // The entry count read here sizes both the loop and the list's initial capacity.
                int count = buf.method_10816();
                List<Entry> entries = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    class_2561 group = class_8824.field_49666.decode(buf);
                    int accent = buf.readInt();
                    class_2561 title = class_8824.field_49666.decode(buf);
                    class_2561 tags = class_8824.field_49666.decode(buf);
                    class_1799 icon = class_1799.field_49268.decode(buf);
                    int detailCount = buf.method_10816();
                    List<class_2561> details = new ArrayList<>(detailCount);
                    for (int j = 0; j < detailCount; j++) {
                        details.add(class_8824.field_49666.decode(buf));
                    }
                    // The two long reads are constructor arguments evaluated left to right. The
                    // first becomes remainingMillis and the second totalMillis, matching the write
                    // order above.
                    entries.add(new Entry(group, accent, title, tags, icon, details, buf.method_10792(), buf.method_10792()));
                }
                return new HuntsHudPacket(entries);
            }
    );

    /**
     * Both durations travel as given. Nothing in this record checks that remaining stays within
     * total or that either is non-negative.
     */
    public record Entry(class_2561 group, int accent, class_2561 title, class_2561 tags, class_1799 icon, List<class_2561> details, long remainingMillis, long totalMillis) {
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> HuntsHudClient.handle(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
