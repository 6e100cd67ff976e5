/*
 * Sends a server-to-client request to preview one form's skin, identified by category, variant,
 * species, form name and a shiny flag. The codec writes the four strings and then the boolean in
 * record order, and read takes them back in that same order, so the two methods must change
 * together. register binds the codec for server-to-client play and passes each decoded packet to
 * ExoticPreviewClient.handleOpenSkin.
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
 * Preview the static skin for one named form.
 */
public record ExoticPreviewSkinPacket(String categoryId, String variantId,
        String speciesId, String formName, boolean shiny) implements class_8710 {
    /**
     * Payload id apexintegration:exotic_preview_skin; the sending side must register the same id
     * for the client to match it.
     */
    public static final class_8710.class_9154<ExoticPreviewSkinPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_preview_skin"));
    public static final class_9139<class_9129, ExoticPreviewSkinPacket> STREAM_CODEC = class_9139.method_56437(ExoticPreviewSkinPacket::write, ExoticPreviewSkinPacket::read);

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ExoticPreviewClient.handleOpenSkin(packet));
    }

    /**
     * Java evaluates arguments left to right, so the four string reads fill categoryId, variantId,
     * speciesId and formName in the order write emitted them, and the boolean comes last.
     */
    private static ExoticPreviewSkinPacket read(class_9129 buf) {
        return new ExoticPreviewSkinPacket(buf.method_19772(), buf.method_19772(),
                buf.method_19772(), buf.method_19772(), buf.readBoolean());
    }

    private static void write(class_9129 buf, ExoticPreviewSkinPacket packet) {
        buf.method_10814(packet.categoryId());
        buf.method_10814(packet.variantId());
        buf.method_10814(packet.speciesId());
        buf.method_10814(packet.formName());
        buf.method_52964(packet.shiny());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
