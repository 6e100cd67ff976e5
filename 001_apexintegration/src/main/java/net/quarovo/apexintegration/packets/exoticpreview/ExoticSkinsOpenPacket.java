/*
 * Tells the client to open the Exotic Skins home screen through a payload with a single int field.
 * register binds the codec for server-to-client play and hands each decoded packet to
 * ExoticPreviewClient.handleSkinsOpen.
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
 * Open the Exotic Skins home. Carries the slot of the button that was used.
 */
public record ExoticSkinsOpenPacket(int slot) implements class_8710 {
    public static final class_8710.class_9154<ExoticSkinsOpenPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_skins_open"));
    public static final class_9139<class_9129, ExoticSkinsOpenPacket> STREAM_CODEC = class_9139.method_56437(ExoticSkinsOpenPacket::write, ExoticSkinsOpenPacket::read);

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ExoticPreviewClient.handleSkinsOpen(packet));
    }

    /**
     * method_10816 is the read counterpart of the method_10804 call in write, so the two must stay
     * paired for the slot to decode as the value that was sent.
     */
    private static ExoticSkinsOpenPacket read(class_9129 buf) {
        return new ExoticSkinsOpenPacket(buf.method_10816());
    }

    private static void write(class_9129 buf, ExoticSkinsOpenPacket packet) {
        buf.method_10804(packet.slot());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
