/*
 * Delivers from server to client a list of category ids plus an icon string and a tag string, and
 * hands each decoded packet straight to ExoticPreviewClient.handleHidden. The codec writes the id
 * count, each id, then icon and tag, and the reader mirrors that order.
 */
package net.quarovo.apexintegration.packets.exoticpreview;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;

/**
 * S2C: the categories to hide from the player's exotic catalog, together with an icon and a tag string.
 */
public record ExoticHiddenPacket(List<String> categoryIds, String icon, String tag) implements class_8710 {
    public static final class_8710.class_9154<ExoticHiddenPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_hidden"));

    public static final class_9139<class_9129, ExoticHiddenPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        // A count of zero writes only the size; the reader then produces an empty
                        // list before reading icon and tag.
                        buf.method_10804(packet.categoryIds().size());
                        for (String id : packet.categoryIds()) {
                            buf.method_10814(id);
                        }
                        buf.method_10814(packet.icon());
                        buf.method_10814(packet.tag());
                    },
                    buf -> {
                        int count = buf.method_10816();
                        List<String> categoryIds = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            categoryIds.add(buf.method_19772());
                        }
                        // icon and tag are read as the second and third constructor arguments;
                        // left-to-right evaluation keeps them in write order, so swapping the two
                        // arguments would swap the two values.
                        return new ExoticHiddenPacket(categoryIds, buf.method_19772(), buf.method_19772());
                    }
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // No debug logging and no join or disconnect hook are registered for this packet, unlike
        // the catalog packet.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ExoticPreviewClient.handleHidden(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
