/*
 * Carries the name of the chat channel the server reports for this client, as a server-to-client
 * payload whose codec holds just that one string. The receiver logs the name when debug mode is on
 * and then stores it in NetworkState. A disconnect listener sets the stored channel back to
 * "global", so a channel from one session does not linger into the next.
 */
package net.quarovo.apexintegration.packets.channels;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record ChatChannelPacket(String channel) implements class_8710 {
    public static final class_8710.class_9154<ChatChannelPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "chat_channel"));

    public static final class_9139<ByteBuf, ChatChannelPacket> STREAM_CODEC = class_9139.method_56434(
        class_9135.field_48554, ChatChannelPacket::channel, ChatChannelPacket::new
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Registers the payload type before attaching the receiver to that same TYPE, and adds the
     * disconnect listener in the same call.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            if (UserOptions.getMisc().isDebugMode())
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received ChatChannelPacket: " + packet.channel());
            
            NetworkState.setChannel(packet.channel());
        });

        // Without this reset, NetworkState would keep the last server's channel after leaving
        // until a new ChatChannelPacket arrived.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            NetworkState.setChannel("global");
        });
    }
}
