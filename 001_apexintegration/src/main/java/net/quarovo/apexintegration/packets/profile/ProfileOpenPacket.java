package net.quarovo.apexintegration.packets.profile;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * Server → client: "open the profile menu on {@code page} for {@code target}". {@code arg} is an
 * optional operand whose meaning depends on the page (e.g. a badge category).
 */
public record ProfileOpenPacket(String page, UUID target, String targetName, String arg) implements class_8710 {

    public static final class_8710.class_9154<ProfileOpenPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_open"));

    /** Field order on the wire is page, target, targetName, arg, read back in the same order. */
    public static final class_9139<class_9129, ProfileOpenPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10814(p.page());
                buf.method_10797(p.target());
                buf.method_10814(p.targetName());
                buf.method_10814(p.arg());
            },
            buf -> new ProfileOpenPacket(
                    buf.method_19772(), buf.method_10790(), buf.method_19772(), buf.method_19772()));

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
