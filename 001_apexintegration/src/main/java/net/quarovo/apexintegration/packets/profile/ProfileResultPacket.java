/*
 * Defines the server-to-client answer to a profile request: the request id, a success flag, a
 * message and a list of stale entry strings. The codec writes these four fields in a fixed order
 * and rebuilds the record by reading them in that same order. register binds the type to the codec
 * and hands each decoded payload to ProfileClient.
 */
package net.quarovo.apexintegration.packets.profile;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * Server → client. The result of a profile request: whether it succeeded, a message, and a list
 * of stale entries.
 */
public record ProfileResultPacket(
        int requestId, boolean ok, class_2561 message, List<String> stale) implements class_8710 {

    public static final class_8710.class_9154<ProfileResultPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_result"));

    /**
     * Writer and reader must stay in step field by field: requestId, ok, message, then stale. The
     * reader's constructor arguments are evaluated left to right, so their order is the read
     * order.
     */
    public static final class_9139<class_9129, ProfileResultPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.requestId());
                buf.method_52964(p.ok());
                ProfileBuf.writeComponent(buf, p.message());
                ProfileBuf.writeStrings(buf, p.stale());
            },
            buf -> new ProfileResultPacket(
                    buf.method_10816(), buf.readBoolean(), ProfileBuf.readComponent(buf), ProfileBuf.readStrings(buf)));

    /** Registers the payload type and its client-side receiver. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // ProfileClient.receive is called with a ProfileResultPacket here, so Java picks the
        // overload for that type.
        ClientPlayNetworking.registerGlobalReceiver(
                TYPE, (payload, context) -> ProfileClient.receive(payload));
    }

    /**
     * Returns the same TYPE that register pairs with STREAM_CODEC.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
