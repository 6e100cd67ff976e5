/*
 * Carries, from server to client, the settings toggles that answer a profile request, tagged with
 * the request id. The codec writes the id and then the toggle list, using Toggle.write for each
 * element, and reads them back in the same order with Toggle.read. register binds the codec and
 * passes each decoded payload to ProfileClient.
 */
package net.quarovo.apexintegration.packets.profile;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * Server → client. The settings toggles answering a profile request.
 */
public record ProfileSettingsPacket(int requestId, List<Toggle> toggles) implements class_8710 {

    public static final class_8710.class_9154<ProfileSettingsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_settings"));

    public static final class_9139<class_9129, ProfileSettingsPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.requestId());
                // Each element goes through Toggle.write, so any field added to Toggle has to be
                // added to both write and read at the same position.
                ProfileBuf.writeList(buf, p.toggles(), Toggle::write);
            },
            buf -> new ProfileSettingsPacket(buf.method_10816(), ProfileBuf.readList(buf, Toggle::read)));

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

    /**
     * One toggle: its id, the name shown for it, and whether it's on.
     */
    public record Toggle(String toggle, String name, boolean on) {
        static void write(class_9129 buf, Toggle toggle) {
            // toggle and name are both strings, so reordering them on one side only still decodes
            // without error but silently swaps the id and the shown name.
            buf.method_10814(toggle.toggle());
            buf.method_10814(toggle.name());
            buf.method_52964(toggle.on());
        }

        static Toggle read(class_9129 buf) {
            // Arguments are evaluated left to right, which makes this argument order the read
            // order: toggle, name, then on.
            return new Toggle(buf.method_19772(), buf.method_19772(), buf.readBoolean());
        }
    }
}
