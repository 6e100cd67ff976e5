/*
 * Tracks the chat channel the server reports: each received packet stores its single channel
 * string through NetworkState.setChannel, and a disconnect sets it back to "global". The codec is
 * built on ByteBuf with class_9135.field_48554 for the one field, and the debug log prints the
 * channel before it is stored.
 */
package net.quarovo.apexintegration.packets;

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
    public static final class_8710.class_9154<ChatChannelPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "chat_channel"));

    public static final class_9139<ByteBuf, ChatChannelPacket> STREAM_CODEC =
            class_9139.method_56434(
                    class_9135.field_48554, ChatChannelPacket::channel,
                    ChatChannelPacket::new
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            if (UserOptions.getMisc().isDebugMode()) {
                ServerIntegrationMod.getLogger().info("[NETLINK] Received ChatChannelPacket: " + packet.channel());
            }
            NetworkState.setChannel(packet.channel());
        });
        // There is no join hook, so after reconnecting the channel stays at "global" until the
        // server sends a new packet.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> NetworkState.setChannel("global"));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
