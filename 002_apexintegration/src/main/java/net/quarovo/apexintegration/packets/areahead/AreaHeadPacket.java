/*
 * Carries two strings, a glyph and a texture, from server to client, hands each received payload
 * to AreaHeadClient.handle, and register wires the payload's type, stream codec and client
 * receiver together.
 */
package net.quarovo.apexintegration.packets.areahead;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.areahead.AreaHeadClient;

/**
 * Server-to-client payload carrying an area head's glyph and texture,
 * handed to {@link AreaHeadClient}.
 */
public record AreaHeadPacket(String glyph, String texture) implements class_8710 {
    public static final class_8710.class_9154<AreaHeadPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "area_head"));
    /**
     * Glyph is written before texture, and the decoder reads them back in that order because Java
     * evaluates constructor arguments left to right; swapping either side would swap the two
     * fields.
     */
    public static final class_9139<class_9129, AreaHeadPacket> STREAM_CODEC =
            class_9139.method_56437((buf, p) -> {
                buf.method_10814(p.glyph());
                buf.method_10814(p.texture());
            }, buf -> new AreaHeadPacket(buf.method_19772(), buf.method_19772()));

    /**
     * Registers the type and codec for server-to-client play traffic, then attaches the client
     * receiver.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                AreaHeadClient.handle(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
