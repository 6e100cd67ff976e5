/*
 * Delivers a string-to-string emoji map from server to client. register() installs the codec for
 * the play server-to-client direction and a receiver that merges each map into
 * ServerIntegrationMod.getEmojis().
 */
package net.quarovo.apexintegration.packets.emojis;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record EmojiListPacket(HashMap<String, String> emojis) implements class_8710 {
    public static final class_8710.class_9154<EmojiListPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "emojis"));
    public static final class_9139<ByteBuf, EmojiListPacket> STREAM_CODEC = class_9139.method_56434(
            class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48554), EmojiListPacket::emojis,
            EmojiListPacket::new
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(EmojiListPacket.TYPE, (packet, context) -> {

            if (UserOptions.getMisc().isDebugMode()) {
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Decoded EmojiListPacket: " + packet.emojis());
            }

            // putAll only adds or overwrites: a key sent again replaces its old value, and keys
            // absent from the packet stay in the shared map, so an empty packet changes nothing.
            ServerIntegrationMod.getEmojis().putAll(packet.emojis());
        });
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
