/*
 * Client-to-server packet carrying a list of mod strings and a version string. register() records
 * the payload type and its codec. send() transmits this instance and logs the version in debug
 * mode. Unlike MetricsPacket.send, it makes no connection or canSend check before calling
 * ClientPlayNetworking.send.
 */
package net.quarovo.apexintegration.packets.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record EnvironmentPacket(List<String> mods, String version) implements class_8710 {
    public static final class_8710.class_9154<EnvironmentPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902(
            "apexintegration", "environment"));

    /**
     * The mods list is written first, as a collection of field_48554 strings built with
     * method_56433(method_58000(256)). The version follows as a single field_48554 string.
     */
    public static final class_9139<ByteBuf, EnvironmentPacket> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48554.method_56433(class_9135.method_58000(256)),
            EnvironmentPacket::mods,
            class_9135.field_48554,
            EnvironmentPacket::version,
            EnvironmentPacket::new
    );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public void send() {
        // The log runs after the send call and includes only the version, not the mod list.
        ClientPlayNetworking.send(this);
        if (UserOptions.getMisc().isDebugMode())
            ServerIntegrationMod.getLogger().info("[GGPLAYS] sent EnvironmentPacket to server. version: " + version);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
