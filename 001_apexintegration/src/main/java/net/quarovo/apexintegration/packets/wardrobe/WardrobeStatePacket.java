/*
 * Carries the catalogue state for one target and cosmetic type from server to client, and passes
 * each decoded packet to WardrobeClient.handleState. STREAM_CODEC writes the target and type, then
 * a count-prefixed list of owned entries and the favourites. It then writes the equipped id and
 * hex, the hidden flag, the unlocked and total counts, and finally the viewer's owned ids. The
 * decoder reads them back in that order.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/**
 * The catalogue state for one target and cosmetic type: what is owned, what
 * is favourited, and what is equipped.
 */
public record WardrobeStatePacket(
    UUID target,
    String cosmeticType,
    List<Owned> owned,
    List<String> favourites,
    String equipped,
    String equippedHex,
    boolean hidden,
    int unlocked,
    int total,
    List<String> viewerOwned)
    implements class_8710 {

    /**
     * Each owned entry is sent as its id string, then the unlockedAt long, then the traded flag.
     */
    public record Owned(String id, long unlockedAt, boolean traded) {
    }

    public static final class_8710.class_9154<WardrobeStatePacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_state"));

    public static final class_9139<class_9129, WardrobeStatePacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            WardrobeBuf.writeUuid(buf, packet.target());
            buf.method_10814(packet.cosmeticType());

            // Two owned entries produce the count 2, then two runs of string, long and boolean.
            buf.method_10804(packet.owned().size());
            for (Owned owned : packet.owned()) {
                buf.method_10814(owned.id());
                buf.method_52974(owned.unlockedAt());
                buf.method_52964(owned.traded());
            }

            // favourites and viewerOwned both go through WardrobeBuf.writeStrings, and the decoder
            // reads them with WardrobeBuf.readStrings at the same positions.
            WardrobeBuf.writeStrings(buf, packet.favourites());
            buf.method_10814(packet.equipped());
            buf.method_10814(packet.equippedHex());
            buf.method_52964(packet.hidden());
            buf.method_10804(packet.unlocked());
            buf.method_10804(packet.total());
            WardrobeBuf.writeStrings(buf, packet.viewerOwned());
        },
        buf -> {
            UUID target = WardrobeBuf.readUuid(buf);
            String cosmeticType = buf.method_19772();

            int ownedCount = buf.method_10816();
            List<Owned> owned = new ArrayList<>(ownedCount);
            for (int i = 0; i < ownedCount; i++) {
                // Left-to-right argument evaluation reads the id, then readLong, then readBoolean,
                // matching the writes above.
                owned.add(new Owned(buf.method_19772(), buf.readLong(), buf.readBoolean()));
            }

            // The remaining fields are read inside this constructor call in argument order. That
            // works only because the argument order matches the writes, from favourites through
            // viewerOwned.
            return new WardrobeStatePacket(
                target,
                cosmeticType,
                owned,
                WardrobeBuf.readStrings(buf),
                buf.method_19772(),
                buf.method_19772(),
                buf.readBoolean(),
                buf.method_10816(),
                buf.method_10816(),
                WardrobeBuf.readStrings(buf));
        });

    /**
     * Registers the type and codec for server-to-client use, then the receiver that forwards each
     * payload to WardrobeClient.handleState.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE,
            (payload, context) -> WardrobeClient.handleState(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
