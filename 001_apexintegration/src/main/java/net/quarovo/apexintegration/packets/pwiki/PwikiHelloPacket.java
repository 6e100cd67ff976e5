/*
 * Defines the server-to-client hello payload, its two-field codec and its client registration,
 * which passes each decoded packet to PwikiClient.handleHello.
 */
package net.quarovo.apexintegration.packets.pwiki;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.pwiki.PwikiClient;

/** Server-to-client hello carrying the protocol version and an enabled flag. */
public record PwikiHelloPacket(int version, boolean enabled) implements class_8710 {
    public static final class_8710.class_9154<PwikiHelloPacket> TYPE =
            new class_8710.class_9154(class_2960.method_43902("apexintegration", "pwiki_hello"));
    /**
     * Writes version, then enabled; the decoder reads them back in that order, relying on Java
     * evaluating constructor arguments left to right.
     */
    public static final class_9139<class_9129, PwikiHelloPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.version());
                buf.method_52964(packet.enabled());
            },
            buf -> new PwikiHelloPacket(buf.method_10816(), buf.readBoolean())
    );

    /**
     * Registers the codec for the play-phase server-to-client direction and installs the client
     * handler under TYPE, so an arriving hello is decoded and handed to PwikiClient.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> PwikiClient.handleHello(packet));
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
