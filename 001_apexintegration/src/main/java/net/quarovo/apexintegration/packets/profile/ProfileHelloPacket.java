package net.quarovo.apexintegration.packets.profile;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * Server → client: the answer to the hello request, carrying the server's profile protocol version
 * and whether the profile menu is enabled.
 */
public record ProfileHelloPacket(int version, boolean enabled) implements class_8710 {

    public static final class_8710.class_9154<ProfileHelloPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_hello"));

    /** Wire order is version then enabled, read back in the same order. */
    public static final class_9139<class_9129, ProfileHelloPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.version());
                buf.method_52964(p.enabled());
            },
            buf -> new ProfileHelloPacket(buf.method_10816(), buf.readBoolean()));

    /** Registers the payload type and its client-side receiver. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(
                TYPE, (payload, context) -> ProfileClient.receive(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
