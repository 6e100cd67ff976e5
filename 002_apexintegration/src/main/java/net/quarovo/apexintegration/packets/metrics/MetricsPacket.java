/*
 * Sends a string-to-string map from the client to the server. register() records the
 * client-to-server payload type with its codec. send() transmits this instance only when a
 * connection exists and the channel can be sent on, and its boolean return tells the caller
 * whether the packet actually went out.
 */
package net.quarovo.apexintegration.packets.metrics;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record MetricsPacket(Map<String, String> values) implements class_8710 {
    public static final class_8710.class_9154<MetricsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "metrics"));

    /**
     * Decoding builds a HashMap, so the receiving side does not keep the order in which entries
     * were written. Keys and values each get their own string codec.
     */
    public static final class_9139<ByteBuf, MetricsPacket> STREAM_CODEC = class_9135.<ByteBuf, String, String, Map<String, String>>method_57992(HashMap::new,
            class_9135.method_56364(64), class_9135.method_56364(256), 256)
            .method_56432(MetricsPacket::new, MetricsPacket::values);

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public boolean send() {
        var mc = class_310.method_1551();
        // Without a connection handler there is nothing to send on, so this returns false before
        // any networking call is made.
        if (mc.method_1562() == null) return false;

        // canSend can throw IllegalStateException, and that case is handled the same way as an
        // unsendable channel.
        try {
            if (!ClientPlayNetworking.canSend(TYPE)) return false;
        } catch (IllegalStateException ignored) {
            return false;
        }

        ClientPlayNetworking.send(this);
        // The log runs only after send succeeds, so it never reports a packet that was skipped.
        if (UserOptions.getMisc().isDebugMode())
            ServerIntegrationMod.getLogger().info("[GGPLAYS] sent MetricsPacket to server: " + values);
        return true;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
