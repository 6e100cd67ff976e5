/*
 * Sends the server's request to open or re-target the wardrobe to the client, where
 * WardrobeClient.handleOpen receives it. The record names the page, cosmetic type, category and
 * focused id as strings, plus an outfit slot and the target player's UUID and name. STREAM_CODEC
 * writes these seven fields in declaration order, and the reader rebuilds them in the same order.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/**
 * Opens (or re-targets) the wardrobe client-side.
 */
public record WardrobeOpenPacket(String page, String cosmeticType, String category, String focusId,
                                 int outfitSlot, UUID target, String targetName) implements class_8710 {

    public static final class_8710.class_9154<WardrobeOpenPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_open"));

    public static final class_9139<class_9129, WardrobeOpenPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10814(packet.page);
                        buf.method_10814(packet.cosmeticType);
                        buf.method_10814(packet.category);
                        buf.method_10814(packet.focusId);
                        buf.method_10804(packet.outfitSlot);
                        // The target UUID goes through WardrobeBuf as two longs, so a null target
                        // throws here. The reader must call readUuid at the same position, between
                        // the slot and the name.
                        WardrobeBuf.writeUuid(buf, packet.target);
                        buf.method_10814(packet.targetName);
                    },
                    buf -> new WardrobeOpenPacket(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                            buf.method_10816(), WardrobeBuf.readUuid(buf), buf.method_19772())
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> WardrobeClient.handleOpen(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
