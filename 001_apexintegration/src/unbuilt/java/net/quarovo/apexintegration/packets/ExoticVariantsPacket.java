/*
 * Carries the Exotic catalogue from server to client as categories, each holding variants. Every
 * variant has an id, a display name, an aspect string, two int lists named gradient and accent,
 * and lines of unlock text. read mirrors write field for field, so adding or reordering a field
 * means changing both. When a packet arrives, the handler logs the category count if debug mode is
 * on and then passes the packet to ExoticPreviewClient.handleVariants.
 */
package net.quarovo.apexintegration.packets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.options.UserOptions;

/**
 * The Exotic skin catalogue: every category with its variants and their
 * unlock details.
 */
public record ExoticVariantsPacket(List<ExoticVariantsPacket.Category> categories) implements class_8710 {
    public static final class_8710.class_9154<ExoticVariantsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_variants"));
    public static final class_9139<class_9129, ExoticVariantsPacket> STREAM_CODEC = class_9139.method_56437(ExoticVariantsPacket::write, ExoticVariantsPacket::read);

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            // The log line is gated on the user's debug option, so normal play writes nothing per
            // packet.
            if (UserOptions.getMisc().isDebugMode()) {
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received ExoticVariantsPacket: " + packet.categories().size() + " categories");
            }
            ExoticPreviewClient.handleVariants(packet);
        });
    }

    /**
     * Each nested list is prefixed by its count. The order is category count, then per category an
     * id and a variant count, then per variant three strings, a gradient count with its ints, an
     * unlock line count with its strings, and an accent count with its ints. For example, a
     * variant with two gradient ints, no unlock lines and one accent int reads as three strings,
     * 2, int, int, 0, 1, int.
     */
    private static ExoticVariantsPacket read(class_9129 buf) {
        int categoryCount = buf.method_10816();
        List<Category> categories = new ArrayList<>(categoryCount);
        for (int c = 0; c < categoryCount; c++) {
            String id = buf.method_19772();
            int variantCount = buf.method_10816();
            List<Variant> variants = new ArrayList<>(variantCount);
            for (int v = 0; v < variantCount; v++) {
                String variantId = buf.method_19772();
                String displayName = buf.method_19772();
                String aspect = buf.method_19772();
                int stopCount = buf.method_10816();
                List<Integer> gradient = new ArrayList<>(stopCount);
                for (int s = 0; s < stopCount; s++) {
                    // Gradient and accent elements use readInt, matching the method_53002 writes,
                    // while the counts around them use the method_10816/method_10804 pair.
                    gradient.add(buf.readInt());
                }
                int lineCount = buf.method_10816();
                List<String> unlockSource = new ArrayList<>(lineCount);
                for (int l = 0; l < lineCount; l++) {
                    unlockSource.add(buf.method_19772());
                }
                int accentCount = buf.method_10816();
                List<Integer> accent = new ArrayList<>(accentCount);
                for (int s = 0; s < accentCount; s++) {
                    accent.add(buf.readInt());
                }
                variants.add(new Variant(variantId, displayName, aspect, gradient, unlockSource, accent));
            }
            categories.add(new Category(id, variants));
        }
        return new ExoticVariantsPacket(categories);
    }

    private static void write(class_9129 buf, ExoticVariantsPacket packet) {
        buf.method_10804(packet.categories().size());
        for (Category category : packet.categories()) {
            buf.method_10814(category.id());
            buf.method_10804(category.variants().size());
            for (Variant variant : category.variants()) {
                buf.method_10814(variant.id());
                buf.method_10814(variant.displayName());
                buf.method_10814(variant.aspect());
                buf.method_10804(variant.gradient().size());
                // Each Integer is unboxed into int here, so a null element in gradient or accent
                // throws NullPointerException during encoding.
                for (int stop : variant.gradient()) {
                    buf.method_53002(stop);
                }
                buf.method_10804(variant.unlockSource().size());
                for (String line : variant.unlockSource()) {
                    buf.method_10814(line);
                }
                buf.method_10804(variant.accent().size());
                for (int stop : variant.accent()) {
                    buf.method_53002(stop);
                }
            }
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record Category(String id, List<ExoticVariantsPacket.Variant> variants) {
    }

    /**
     * gradient and accent are both int lists, kept apart on the wire only by their own count
     * prefixes. Either may be empty.
     */
    public record Variant(String id, String displayName, String aspect, List<Integer> gradient, List<String> unlockSource, List<Integer> accent) {
    }
}
