/*
 * Defines the client-to-server wiki request payload and its codec. register installs the codec for
 * that direction, and send passes the packet to ClientPlayNetworking.
 */
package net.quarovo.apexintegration.packets.pwiki;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client request to the server for wiki data. */
public record PwikiRequestPacket(int version, int requestId, String what, String speciesId,
                                 boolean flag) implements class_8710 {
    public static final class_8710.class_9154<PwikiRequestPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902("apexintegration", "pwiki_request"));
    /**
     * Wire order is version, requestId, what, speciesId, flag. The decoder reads in that same
     * order through left-to-right argument evaluation, so both sides must change together.
     */
    public static final class_9139<class_9129, PwikiRequestPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.version());
                buf.method_10804(packet.requestId());
                buf.method_10814(packet.what());
                buf.method_10814(packet.speciesId());
                buf.method_52964(packet.flag());
            },
            buf -> new PwikiRequestPacket(buf.method_10816(), buf.method_10816(), buf.method_19772(),
                    buf.method_19772(), buf.readBoolean())
    );

    public static void register() {
        // Client-to-server: only the codec is registered here.
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /**
     * Sends this packet on the client's current play connection; register must have run first so
     * the payload type has a codec.
     */
    public void send() {
        ClientPlayNetworking.send(this);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
