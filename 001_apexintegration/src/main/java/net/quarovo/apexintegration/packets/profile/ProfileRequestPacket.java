package net.quarovo.apexintegration.packets.profile;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client to server: "build <what> for <target>". {@code arg} is an optional free-text operand whose meaning
 * depends on the request. {@code requestId} identifies the request; the replies carry a {@code requestId} too.
 */
public record ProfileRequestPacket(int version, int requestId, String what, UUID target, String arg)
        implements class_8710 {

    /**
     * Id under which the server must register incoming profile requests.
     */
    public static final class_8710.class_9154<ProfileRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_request"));

    /**
     * version is the first field, so it sits at the same position in every request whatever
     * follows it.
     */
    public static final class_9139<class_9129, ProfileRequestPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.version);
                buf.method_10804(p.requestId);
                buf.method_10814(p.what);
                buf.method_10797(p.target);
                buf.method_10814(p.arg);
            },
            buf -> new ProfileRequestPacket(buf.method_10816(), buf.method_10816(),
                    buf.method_19772(), buf.method_10790(), buf.method_19772())
    );

    /**
     * Only the client-to-server codec is registered. No receiver is set up here, because this
     * class only sends.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /**
     * Sends through client networking, so it needs an active play connection.
     */
    public void send() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
