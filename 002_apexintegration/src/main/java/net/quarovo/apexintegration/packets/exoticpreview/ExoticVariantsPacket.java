/*
 * Carries a server-to-client list of categories, each holding variants with an id, a display name,
 * an aspect, gradient and accent colour lists, and lines of unlock text. STREAM_CODEC writes every
 * list as a count followed by its items, depth first. The reader consumes the same fields in the
 * same order, so the two lambdas must change together. register() adds the codec to the
 * server-to-client payload registry and installs a client receiver that may log, then hands the
 * decoded packet to ExoticPreviewClient.handleVariants.
 */
package net.quarovo.apexintegration.packets.exoticpreview;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record ExoticVariantsPacket(java.util.List<Category> categories) implements class_8710 {

    /**
     * The payload id is built from namespace apexintegration and path exotic_variants, and
     * method_56479 returns this same TYPE, so the codec registration and the receiver refer to one
     * id.
     */
    public static final class_8710.class_9154<ExoticVariantsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_variants"));

    public static final class_9139<class_9129, ExoticVariantsPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        // Wire layout: category count; then per category its id and variant count;
                        // then per variant its id, display name, aspect, gradient count and ints,
                        // unlock line count and strings, and accent count and ints. Example: one
                        // category with one variant that has two gradient stops, one unlock line
                        // and no accents writes 1, id, 1, three strings, 2, two ints, 1, one
                        // string, 0.
                        buf.method_10804(packet.categories.size());
                        // size() and the for-each loops need categories, every variants list and
                        // each variant's three lists to be non-null. A null element in gradient or
                        // accent fails when it is unboxed to int.
                        for (Category category : packet.categories) {
                            buf.method_10814(category.id);
                            buf.method_10804(category.variants.size());
                            for (Variant variant : category.variants) {
                                buf.method_10814(variant.id);
                                buf.method_10814(variant.displayName);
                                buf.method_10814(variant.aspect);
                                buf.method_10804(variant.gradient.size());
                                for (int color : variant.gradient) {
                                    buf.method_53002(color);
                                }
                                buf.method_10804(variant.unlockSource.size());
                                for (String line : variant.unlockSource) {
                                    buf.method_10814(line);
                                }
                                buf.method_10804(variant.accent.size());
                                for (int color : variant.accent) {
                                    buf.method_53002(color);
                                }
                            }
                        }
                    },
                    buf -> {
                        // Each count read here sizes its ArrayList up front. Every field is read
                        // in exactly the order the writer emits it, because the writer adds no
                        // field tags that could realign a mismatched read.
                        int categoryCount = buf.method_10816();
                        java.util.List<Category> categories = new java.util.ArrayList<>(categoryCount);
                        for (int c = 0; c < categoryCount; c++) {
                            String id = buf.method_19772();
                            int variantCount = buf.method_10816();
                            java.util.List<Variant> variants = new java.util.ArrayList<>(variantCount);
                            for (int v = 0; v < variantCount; v++) {
                                String variantId = buf.method_19772();
                                String displayName = buf.method_19772();
                                String aspect = buf.method_19772();
                                int stopCount = buf.method_10816();
                                java.util.List<Integer> gradient = new java.util.ArrayList<>(stopCount);
                                for (int s = 0; s < stopCount; s++) {
                                    // readInt pairs with method_53002 on the write side, so both
                                    // gradient and accent colours travel as plain ints and are
                                    // boxed into Integer lists here.
                                    gradient.add(buf.readInt());
                                }
                                int lineCount = buf.method_10816();
                                java.util.List<String> unlockSource = new java.util.ArrayList<>(lineCount);
                                for (int l = 0; l < lineCount; l++) {
                                    unlockSource.add(buf.method_19772());
                                }
                                int accentCount = buf.method_10816();
                                java.util.List<Integer> accent = new java.util.ArrayList<>(accentCount);
                                for (int s = 0; s < accentCount; s++) {
                                    accent.add(buf.readInt());
                                }
                                variants.add(new Variant(variantId, displayName, aspect, gradient, unlockSource, accent));
                            }
                            categories.add(new Category(id, variants));
                        }
                        return new ExoticVariantsPacket(categories);
                    });

    public record Category(String id, java.util.List<Variant> variants) {}

    public record Variant(
            String id,
            String displayName,
            String aspect,
            java.util.List<Integer> gradient,
            java.util.List<String> unlockSource,
            java.util.List<Integer> accent) {}

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        // The receiver handles every ExoticVariantsPacket. It logs the category count only when
        // the misc debug option is on, and it forwards the packet to ExoticPreviewClient in every
        // case.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            if (UserOptions.getMisc().isDebugMode()) {
                ServerIntegrationMod.getLogger().info("[EXAMPLEUSER] Received ExoticVariantsPacket: "
                        + packet.categories.size() + " categories");
            }
            ExoticPreviewClient.handleVariants(packet);
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
