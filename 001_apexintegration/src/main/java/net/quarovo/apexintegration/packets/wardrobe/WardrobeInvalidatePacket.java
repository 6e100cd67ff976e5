/*
 * Tells the client, via WardrobeClient.handleInvalidate, which cosmetic types are affected at a
 * given catalog version. The payload is only a long and a counted string list. An empty types list
 * encodes as a zero count and decodes back to an empty list.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/** Tells the client which cosmetic types' wardrobe data is stale as of a catalog version. */
public record WardrobeInvalidatePacket(long catalogVersion, List<String> types) implements class_8710 {

    public static final class_8710.class_9154<WardrobeInvalidatePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_invalidate"));

    public static final class_9139<class_9129, WardrobeInvalidatePacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_52974(packet.catalogVersion);
                        WardrobeBuf.writeStrings(buf, packet.types);
                    },
                    buf -> new WardrobeInvalidatePacket(buf.readLong(), WardrobeBuf.readStrings(buf))
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> WardrobeClient.handleInvalidate(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
