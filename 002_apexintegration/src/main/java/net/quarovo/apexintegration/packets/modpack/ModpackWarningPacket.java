/*
 * Server-to-client packet carrying a title, a body text and a string link. register() records the
 * payload type and its codec, and installs a receiver that passes the whole payload to
 * ModpackWarningClient.receive. Nothing is cached here, and no state is reset on disconnect.
 */
package net.quarovo.apexintegration.packets.modpack;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.modpack.ModpackWarningClient;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record ModpackWarningPacket(class_2561 title, class_2561 text, String link) implements class_8710 {

    public static final class_8710.class_9154<ModpackWarningPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_43902("apexintegration", "modpack_warning")
    );

    /**
     * The codec writes title, then text, then link, in the order the pairs are listed. Reordering
     * them changes the wire format that the server must match. Title and text share the same
     * codec.
     */
    public static final class_9139<class_9129, ModpackWarningPacket> STREAM_CODEC = class_9139.method_56436(
            class_8824.field_49666, ModpackWarningPacket::title,
            class_8824.field_49666, ModpackWarningPacket::text,
            class_9135.method_56364(1024), ModpackWarningPacket::link,
            ModpackWarningPacket::new
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            // Only the link is logged in debug mode. The receiver does not check the payload
            // before forwarding it.
            if (UserOptions.getMisc().isDebugMode())
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received ModpackWarningPacket: link " + payload.link());
            ModpackWarningClient.receive(payload);
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
