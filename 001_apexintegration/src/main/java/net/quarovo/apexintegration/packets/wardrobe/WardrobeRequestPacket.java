/*
 * Carries a client-to-server wardrobe request: a request id, an action name, a cosmetic type, a
 * target UUID and an argument string. register() only adds the codec to the client-to-server
 * registry, and no receiver is set up here. send() pushes an instance out through
 * ClientPlayNetworking.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A wardrobe request sent from the client to the server. {@code what} names
 * the action and {@code arg} carries its argument.
 */
public record WardrobeRequestPacket(
    int requestId,
    String what,
    String cosmeticType,
    UUID target,
    String arg)
    implements class_8710 {

    public static final class_8710.class_9154<WardrobeRequestPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_request"));

    /**
     * Fields are written in component order, and the decoder's constructor call reads them back
     * left to right in that same order.
     */
    public static final class_9139<class_9129, WardrobeRequestPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10804(packet.requestId());
            buf.method_10814(packet.what());
            buf.method_10814(packet.cosmeticType());
            WardrobeBuf.writeUuid(buf, packet.target());
            buf.method_10814(packet.arg());
        },
        buf -> new WardrobeRequestPacket(
            buf.method_10816(),
            buf.method_19772(),
            buf.method_19772(),
            WardrobeBuf.readUuid(buf),
            buf.method_19772()));

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /**
     * Sends this packet over the client's play connection, which relies on register() having added
     * TYPE and its codec.
     */
    public void send() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
