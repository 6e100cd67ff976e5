/*
 * Carries the server's reply from server to client, namely a request id, a success flag and a text
 * message, and passes each decoded packet to WardrobeClient.handleResult.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/**
 * The server's reply to a request: whether it succeeded, and a message.
 */
public record WardrobeResultPacket(
    int requestId,
    boolean ok,
    class_2561 message)
    implements class_8710 {

    /**
     * The id pairs the "apexintegration" namespace with the "wardrobe_result" path.
     */
    public static final class_8710.class_9154<WardrobeResultPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_result"));

    /**
     * Written as requestId, then the flag, then the message through the text codec. The decoder
     * reads them in that order, with readBoolean matching the boolean written second.
     */
    public static final class_9139<class_9129, WardrobeResultPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10804(packet.requestId());
            buf.method_52964(packet.ok());
            class_8824.field_49666.encode(buf, packet.message());
        },
        buf -> new WardrobeResultPacket(
            buf.method_10816(),
            buf.readBoolean(),
            class_8824.field_49666.decode(buf)));

    /**
     * Adds the type and codec to the server-to-client registry before the receiver that forwards
     * the payload to WardrobeClient.handleResult.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE,
            (payload, context) -> WardrobeClient.handleResult(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
