/*
 * Carries a profile request from the client to the server: a requestId, an action string, the
 * target player's UUID and two string arguments. register() adds the codec to the client-to-server
 * registry. send() passes the record to the client networking layer, which writes it with that
 * codec.
 */
package net.quarovo.apexintegration.packets.profile;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client -> server: a profile action on a target player, tagged with {@code requestId} and
 * carrying two string arguments.
 */
public record ProfileActionPacket(int requestId, String action, UUID target,
                                  String arg, String arg2) implements class_8710 {

    public static final class_8710.class_9154<ProfileActionPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_action"));

    public static final class_9139<class_9129, ProfileActionPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                buf.method_10814(pkt.action());
                buf.method_10797(pkt.target());
                buf.method_10814(pkt.arg());
                buf.method_10814(pkt.arg2());
            },
            buf -> new ProfileActionPacket(buf.method_10816(), buf.method_19772(), buf.method_10790(),
                    buf.method_19772(), buf.method_19772())
    );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public void send() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
