/*
 * Reports to the client the outcome of a GTS action: whether it succeeded, a code string, a
 * message for display and an id string, keyed by the requestId of the request it answers. The
 * codec writes these five fields in order, and the decoder reads them back in the same order.
 * register() binds TYPE to the codec and forwards each packet to GtsClient.handleResult.
 */
package net.quarovo.apexintegration.packets.gts;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

/**
 * Server -> client: the outcome of an action — success flag, a result code, a displayable message and an id.
 */
public record GtsResultPacket(int requestId, boolean ok, String code, class_2561 message, String id) implements class_8710 {
    public static final class_8710.class_9154<GtsResultPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_result"));

    public static final class_9139<class_9129, GtsResultPacket> STREAM_CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10804(packet.requestId());
        // The decoder reads ok as a boolean directly after requestId, so this position must not
        // change.
        buf.method_52964(packet.ok());
        GtsBuf.string(buf, packet.code());
        GtsBuf.component(buf, packet.message());
        GtsBuf.string(buf, packet.id());
    }, buf -> new GtsResultPacket(buf.method_10816(), buf.readBoolean(), buf.method_19772(), GtsBuf.component(buf), buf.method_19772()));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The payload type is registered before the receiver, which passes each result to
        // GtsClient.handleResult.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> GtsClient.handleResult(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
