/*
 * Sends one target player's collection progress from the server to the client, where
 * WardrobeClient.handleCollections receives it. The record is a target UUID and a list of Main
 * groups, each with its own list of Sub entries, so the codec nests two loops. For each main it
 * writes five fields and a sub count, then every sub's sixteen fields, before moving to the next
 * main. The reader follows the same nesting, building each Sub inline and the Main once all of its
 * subs are read.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/**
 * The target player's collection progress, grouped into main collections and their
 * sub-collections. {@code cosmeticKeys} name the cosmetics a sub-collection covers.
 */
public record WardrobeCollectionsPacket(UUID target, List<Main> mains) implements class_8710 {

    public static final class_8710.class_9154<WardrobeCollectionsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_collections"));

    public static final class_9139<class_9129, WardrobeCollectionsPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        // The target UUID goes first through WardrobeBuf, so a null target throws
                        // before any main is written.
                        WardrobeBuf.writeUuid(buf, packet.target);
                        buf.method_10804(packet.mains.size());
                        for (Main main : packet.mains) {
                            buf.method_10814(main.id);
                            class_8824.field_49666.encode(buf, main.name);
                            class_1799.field_49268.encode(buf, main.icon);
                            buf.method_10804(main.trophiesEarned);
                            buf.method_10804(main.trophiesTotal);
                            // Subs are written inline right after their parent's fields. With two
                            // mains holding 3 and 1 subs, the stream runs: main, 3, three subs,
                            // main, 1, one sub.
                            buf.method_10804(main.subs.size());
                            for (Sub sub : main.subs) {
                                buf.method_10814(sub.id);
                                class_8824.field_49666.encode(buf, sub.name);
                                class_1799.field_49268.encode(buf, sub.icon);
                                buf.method_10814(sub.hex);
                                buf.method_10804(sub.page);
                                buf.method_10814(sub.slot);
                                WardrobeBuf.writeComponents(buf, sub.description);
                                WardrobeBuf.writeComponents(buf, sub.rewardPreview);
                                // The five progress ints use the int writer, and completedAt and
                                // newest use the long writer. The reader therefore makes five int
                                // reads and then two readLong calls at this position.
                                buf.method_10804(sub.owned);
                                buf.method_10804(sub.total);
                                buf.method_10804(sub.trophiesEarned);
                                buf.method_10804(sub.trophiesTotal);
                                buf.method_10804(sub.bonus);
                                buf.method_52974(sub.completedAt);
                                buf.method_52974(sub.newest);
                                WardrobeBuf.writeStrings(buf, sub.cosmeticKeys);
                            }
                        }
                    },
                    buf -> {
                        UUID target = WardrobeBuf.readUuid(buf);
                        int mainCount = buf.method_10816();
                        List<Main> mains = new ArrayList<>(mainCount);
                        for (int m = 0; m < mainCount; m++) {
                            String id = buf.method_19772();
                            class_2561 name = class_8824.field_49666.decode(buf);
                            class_1799 icon = class_1799.field_49268.decode(buf);
                            // Main's fields are read into locals first because the Main
                            // constructor needs the subs list, which only exists after the inner
                            // loop finishes.
                            int trophiesEarned = buf.method_10816();
                            int trophiesTotal = buf.method_10816();
                            int subCount = buf.method_10816();
                            List<Sub> subs = new ArrayList<>(subCount);
                            for (int s = 0; s < subCount; s++) {
                                // Sub is built from sixteen reads inside one constructor call,
                                // relying on Java's left-to-right argument evaluation to match the
                                // write order above.
                                subs.add(new Sub(buf.method_19772(), class_8824.field_49666.decode(buf),
                                        class_1799.field_49268.decode(buf), buf.method_19772(), buf.method_10816(),
                                        buf.method_19772(), WardrobeBuf.readComponents(buf),
                                        WardrobeBuf.readComponents(buf), buf.method_10816(), buf.method_10816(),
                                        buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.readLong(),
                                        buf.readLong(), WardrobeBuf.readStrings(buf)));
                            }
                            mains.add(new Main(id, name, icon, trophiesEarned, trophiesTotal, subs));
                        }
                        return new WardrobeCollectionsPacket(target, mains);
                    }
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> WardrobeClient.handleCollections(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * A top-level collection group: id, styled name, icon, two trophy counters and its subs,
     * encoded in that order by the outer codec.
     */
    public record Main(String id, class_2561 name, class_1799 icon, int trophiesEarned, int trophiesTotal,
                       List<Sub> subs) {
    }

    public record Sub(String id, class_2561 name, class_1799 icon, String hex, int page, String slot,
                      List<class_2561> description, List<class_2561> rewardPreview, int owned, int total,
                      int trophiesEarned, int trophiesTotal, int bonus, long completedAt, long newest,
                      List<String> cosmeticKeys) {
    }
}
