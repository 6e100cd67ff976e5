/*
 * Carries the exotic-forms catalog from server to client and hands it to the exotic preview
 * module. STREAM_CODEC writes the three icons, then a nested tree of categories, entries, forms
 * and aspect strings, and its reader rebuilds the same tree field by field in the same order.
 * register() must run during client setup: it registers the codec for the server-to-client
 * direction, installs the receiver that forwards each decoded packet to
 * ExoticPreviewClient.handleCatalog, and clears ExoticCatalog whenever a connection is joined or
 * dropped.
 */
package net.quarovo.apexintegration.packets.exoticpreview;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.options.UserOptions;

/**
 * S2C push of the exotic-forms catalog: the tab, shiny and form icons plus the categories, each with its
 * gradient, icon, seasonal/limited/earnable metadata and entries with per-form aspect sets.
 */
public record ExoticCatalogPacket(class_1799 tabIcon, class_1799 shinyIcon, class_1799 formIcon, List<Category> categories) implements class_8710 {
    public record Category(String id,
                           String displayName,
                           List<Integer> gradient,
                           class_1799 icon,
                           boolean seasonal,
                           boolean limited,
                           boolean earnable,
                           long releaseDay,
                           List<Entry> entries) {}

    public record Entry(String speciesId, int dexNumber, boolean legendary, boolean rideable, List<Form> forms) {}

    public record Form(String formName, String formLabel, List<String> aspects) {}

    /**
     * Channel id apexintegration:exotic_catalog; the server has to send under the same namespace
     * and path for its packets to be decoded by this codec.
     */
    public static final class_8710.class_9154<ExoticCatalogPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_catalog"));

    /**
     * Writer and reader walk the tree in the same fixed order with no field tags, so adding,
     * removing or reordering a field on one side only shifts every later read and corrupts the
     * rest of the packet.
     */
    public static final class_9139<class_9129, ExoticCatalogPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        class_1799.field_49268.encode(buf, packet.tabIcon());
                        class_1799.field_49268.encode(buf, packet.shinyIcon());
                        class_1799.field_49268.encode(buf, packet.formIcon());
                        // Each list is preceded by its size via method_10804. The reader pulls it
                        // back with method_10816 and loops exactly that many times, so an empty
                        // list costs only the size and decodes to an empty ArrayList.
                        buf.method_10804(packet.categories().size());
                        for (Category category : packet.categories()) {
                            buf.method_10814(category.id());
                            buf.method_10814(category.displayName());
                            buf.method_10804(category.gradient().size());
                            for (int stop : category.gradient()) {
                                // Gradient stops are written with method_53002, not the size
                                // writer, and paired with readInt on the way back, so the two
                                // calls must change together.
                                buf.method_53002(stop);
                            }
                            class_1799.field_49268.encode(buf, category.icon());
                            buf.method_52964(category.seasonal());
                            buf.method_52964(category.limited());
                            buf.method_52964(category.earnable());
                            // releaseDay is paired with readLong in the reader, keeping the
                            // value's full long range.
                            buf.method_52974(category.releaseDay());
                            buf.method_10804(category.entries().size());
                            for (Entry entry : category.entries()) {
                                buf.method_10814(entry.speciesId());
                                // dexNumber goes through the same writer as the list sizes and is
                                // read back with method_10816, the matching reader.
                                buf.method_10804(entry.dexNumber());
                                buf.method_52964(entry.legendary());
                                buf.method_52964(entry.rideable());
                                buf.method_10804(entry.forms().size());
                                for (Form form : entry.forms()) {
                                    buf.method_10814(form.formName());
                                    buf.method_10814(form.formLabel());
                                    buf.method_10804(form.aspects().size());
                                    for (String aspect : form.aspects()) {
                                        buf.method_10814(aspect);
                                    }
                                }
                            }
                        }
                    },
                    buf -> {
                        // Decoding starts with the three icons in the order tabIcon, shinyIcon,
                        // formIcon, matching the writer above.
                        class_1799 tabIcon = class_1799.field_49268.decode(buf);
                        class_1799 shinyIcon = class_1799.field_49268.decode(buf);
                        class_1799 formIcon = class_1799.field_49268.decode(buf);
                        int categoryCount = buf.method_10816();
                        // Capacities come straight from the decoded counts, so each list ends up
                        // exactly as long as the one the sender wrote.
                        List<Category> categories = new ArrayList<>(categoryCount);
                        for (int c = 0; c < categoryCount; c++) {
                            String id = buf.method_19772();
                            String displayName = buf.method_19772();
                            int stopCount = buf.method_10816();
                            List<Integer> gradient = new ArrayList<>(stopCount);
                            for (int s = 0; s < stopCount; s++) {
                                gradient.add(buf.readInt());
                            }
                            class_1799 icon = class_1799.field_49268.decode(buf);
                            boolean seasonal = buf.readBoolean();
                            boolean limited = buf.readBoolean();
                            boolean earnable = buf.readBoolean();
                            long releaseDay = buf.readLong();
                            int entryCount = buf.method_10816();
                            List<Entry> entries = new ArrayList<>(entryCount);
                            for (int e = 0; e < entryCount; e++) {
                                String speciesId = buf.method_19772();
                                int dexNumber = buf.method_10816();
                                boolean legendary = buf.readBoolean();
                                boolean rideable = buf.readBoolean();
                                int formCount = buf.method_10816();
                                List<Form> forms = new ArrayList<>(formCount);
                                for (int f = 0; f < formCount; f++) {
                                    String formName = buf.method_19772();
                                    String formLabel = buf.method_19772();
                                    int aspectCount = buf.method_10816();
                                    List<String> aspects = new ArrayList<>(aspectCount);
                                    for (int a = 0; a < aspectCount; a++) {
                                        aspects.add(buf.method_19772());
                                    }
                                    // Records are built bottom-up: each form is complete before
                                    // its entry, each entry before its category, and every
                                    // category before the packet itself.
                                    forms.add(new Form(formName, formLabel, aspects));
                                }
                                entries.add(new Entry(speciesId, dexNumber, legendary, rideable, forms));
                            }
                            categories.add(new Category(id, displayName, gradient, icon, seasonal, limited, earnable, releaseDay, entries));
                        }
                        return new ExoticCatalogPacket(tabIcon, shinyIcon, formIcon, categories);
                    }
            );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The receiver logs the category count only in debug mode, then passes the whole packet to
        // ExoticPreviewClient.handleCatalog; no merging with an earlier catalog happens here.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            if (UserOptions.getMisc().isDebugMode()) {
                ServerIntegrationMod.getLogger().info("[NETLINK] Received ExoticCatalogPacket: " + packet.categories().size() + " categories");
            }
            ExoticPreviewClient.handleCatalog(packet);
        });
        // Drop the previous server's catalog on join and disconnect.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> ExoticCatalog.clear());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ExoticCatalog.clear());
    }

    /**
     * Every instance reports the shared TYPE, tying it to the codec registered in register().
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
