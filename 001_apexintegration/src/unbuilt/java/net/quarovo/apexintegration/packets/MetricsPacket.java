package net.quarovo.apexintegration.packets;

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

/**
 * Client-computed metrics sent to the server as a map of string values.
 */
public record MetricsPacket(Map<String, String> values) implements class_8710 {
    public static final class_8710.class_9154<MetricsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "metrics"));
    /**
     * Decoding always produces a HashMap, whatever map type the sender built the record with.
     */
    public static final class_9139<ByteBuf, MetricsPacket> STREAM_CODEC = class_9135.method_57992(HashMap::new, class_9135.method_56364(64), class_9135.method_56364(256), 256)
            .method_56432(MetricsPacket::new, MetricsPacket::values);

    public static void register() {
        // Only the client-to-server direction is registered, because the client sends this packet
        // and never receives it.
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /** @return whether the packet was actually sent - false when there is no connection or the channel cannot be used. */
    public boolean send() {
        // no connection to send on
        if (class_310.method_1551().method_1562() == null) {
            return false;
        }
        // the server may not register this channel; canSend can also throw
        // IllegalStateException if the connection goes away, which must not escape
        try {
            if (!ClientPlayNetworking.canSend(TYPE)) {
                return false;
            }
        } catch (IllegalStateException ignored) {
            return false;
        }
        // This is reached only after canSend has returned true without throwing.
        ClientPlayNetworking.send(this);
        // The values are logged only after the packet has been handed to send, so each log line
        // matches a send attempt.
        if (UserOptions.getMisc().isDebugMode()) {
            ServerIntegrationMod.getLogger().info("[GGPLAYS] sent MetricsPacket to server: " + values);
        }
        return true;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
