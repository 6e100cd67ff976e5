/*
 * Declares an empty server-to-client payload whose arrival opens the exotic preview screen.
 * register adds its id and codec to the play S2C registry, then installs a global receiver that
 * calls ExoticPreviewClient.handleOpen for each packet received.
 */
package net.quarovo.apexintegration.packets.exoticpreview;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;

/**
 * Server -> client: open the exotic preview screen. Carries no data.
 */
public record ExoticPreviewOpenPacket() implements class_8710 {
    public static final class_8710.class_9154<ExoticPreviewOpenPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_preview_open"));

    /**
     * Nothing is written or read; the packet type alone signals the open.
     */
    public static final class_9139<class_9129, ExoticPreviewOpenPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {},
            buf -> new ExoticPreviewOpenPacket()
    );

    public static void register() {
        // The codec is registered under this type so that incoming packets with this id can be
        // decoded into the payload the receiver below gets.
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ExoticPreviewClient.handleOpen());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the same TYPE used in register, which links each payload to its codec and
        // receiver.
        return TYPE;
    }
}
