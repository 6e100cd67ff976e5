/*
 * Carries, from server to client, the choices offered for one species: five option lists (forms,
 * abilities, genders, textures, moves) and a hidden-ability flag, tagged with the requestId of the
 * query it answers. STREAM_CODEC writes the fields in record order and reads them back in that
 * same order. Every list shares writeOption and readOption. register() binds TYPE to the codec on
 * the client and hands each received packet to GtsClient.handleOptions.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

/**
 * Server -> client: the selectable forms, abilities, genders, textures and moves for a species.
 */
public record GtsOptionsPacket(int requestId, String species, List<Option> forms, List<Option> abilities,
                               List<Option> genders, List<Option> textures, List<Option> moves, boolean hasHiddenAbility) implements class_8710 {
    /**
     * Identifier under which both sides match this payload; if it changes on one side, that side
     * stops recognising packets from a peer still using the old one.
     */
    public static final class_8710.class_9154<GtsOptionsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_options"));

    /**
     * Writes one option as id, label, flag; readOption must consume the same three fields in
     * exactly this order.
     */
    private static void writeOption(class_9129 buf, Option option) {
        GtsBuf.string(buf, option.id());
        GtsBuf.component(buf, option.label());
        buf.method_52964(option.flag());
    }

    private static Option readOption(class_9129 buf) {
        // Java evaluates constructor arguments left to right, so id, label and flag are pulled
        // from the buffer in the order writeOption wrote them. The id is read with the buffer's
        // own string reader, so GtsBuf.string must stay compatible with it.
        return new Option(buf.method_19772(), GtsBuf.component(buf), buf.readBoolean());
    }

    public record Option(String id, class_2561 label, boolean flag) {
    }

    /**
     * Field order in this encoder is the wire format. The decoder lambda lists the same fields in
     * the same order, so adding or moving a field needs the same change in both halves.
     */
    public static final class_9139<class_9129, GtsOptionsPacket> STREAM_CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10804(packet.requestId());
        GtsBuf.string(buf, packet.species());
        GtsBuf.list(buf, packet.forms(), GtsOptionsPacket::writeOption);
        GtsBuf.list(buf, packet.abilities(), GtsOptionsPacket::writeOption);
        GtsBuf.list(buf, packet.genders(), GtsOptionsPacket::writeOption);
        GtsBuf.list(buf, packet.textures(), GtsOptionsPacket::writeOption);
        GtsBuf.list(buf, packet.moves(), GtsOptionsPacket::writeOption);
        buf.method_52964(packet.hasHiddenAbility());
    }, buf -> new GtsOptionsPacket(buf.method_10816(), buf.method_19772(),
            GtsBuf.list(buf, GtsOptionsPacket::readOption), GtsBuf.list(buf, GtsOptionsPacket::readOption),
            GtsBuf.list(buf, GtsOptionsPacket::readOption), GtsBuf.list(buf, GtsOptionsPacket::readOption),
            GtsBuf.list(buf, GtsOptionsPacket::readOption), buf.readBoolean()));

    public static void register() {
        // The payload type is registered before the receiver because Fabric refuses a receiver for
        // a type it does not know.
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> GtsClient.handleOptions(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returning TYPE lets the networking layer pick this packet's codec when it is sent.
        return TYPE;
    }
}
