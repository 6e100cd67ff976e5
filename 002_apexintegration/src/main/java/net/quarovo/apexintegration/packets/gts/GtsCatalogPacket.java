/*
 * Sends one page of catalogue entries for a category and tab from server to client, along with the
 * total entry count and the page position. Each CatalogEntry carries display data, market figures
 * and a flags bit field tested through flag(). The codec writes the page header and then the entry
 * list through GtsBuf, and register() forwards each decoded packet to GtsClient.handleCatalog.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * One page of the GTS catalogue (server → client).
 */
public record GtsCatalogPacket(
        int requestId,
        String category,
        String tab,
        int total,
        int page,
        int pages,
        List<CatalogEntry> entries) implements class_8710 {

    /**
     * These are bit masks for CatalogEntry.flags: FLAG_OWNED is bit 0 (value 1) and FLAG_LISTED is
     * bit 1 (value 2).
     */
    public static final int FLAG_OWNED = 1;
    public static final int FLAG_LISTED = 1 << 1;

    public record CatalogEntry(
            String key,
            class_2561 name,
            class_1799 icon,
            String group,
            int flags,
            int openRequests,
            int listings,
            int sales90,
            double median180,
            long lastSaleAt,
            List<class_2561> lore,
            List<String> pills) {

        public boolean flag(int bit) {
            // Returns true when any bit of the mask is set. Example: flags 3 makes
            // flag(FLAG_OWNED) and flag(FLAG_LISTED) both true, while flags 2 makes only
            // FLAG_LISTED true. Passing both masks at once returns true if either bit is set.
            return (flags & bit) != 0;
        }
    }

    public static final class_8710.class_9154<GtsCatalogPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_catalog"));

    public static final class_9139<class_9129, GtsCatalogPacket> STREAM_CODEC = class_9139.method_56437(
            (b, p) -> {
                // The reader takes requestId, category, tab, total, page and pages as constructor
                // arguments in this same order, before the entry list.
                b.method_10804(p.requestId);
                GtsBuf.string(b, p.category);
                GtsBuf.string(b, p.tab);
                b.method_10804(p.total);
                b.method_10804(p.page);
                b.method_10804(p.pages);
                GtsBuf.list(b, p.entries, (bb, e) -> {
                    GtsBuf.string(bb, e.key);
                    GtsBuf.component(bb, e.name);
                    GtsBuf.stack(bb, e.icon);
                    GtsBuf.string(bb, e.group);
                    bb.method_10804(e.flags);
                    bb.method_10804(e.openRequests);
                    bb.method_10804(e.listings);
                    bb.method_10804(e.sales90);
                    // median180 is a double and lastSaleAt a long, between varying-size fields on
                    // either side. The reader's readDouble and readLong at those positions must
                    // stay aligned with these writes, or every later entry field shifts.
                    bb.method_52940(e.median180);
                    bb.method_52974(e.lastSaleAt);
                    GtsBuf.components(bb, e.lore);
                    GtsBuf.strings(bb, e.pills);
                });
            },
            b -> new GtsCatalogPacket(b.method_10816(), b.method_19772(), b.method_19772(),
                    b.method_10816(), b.method_10816(), b.method_10816(),
                    GtsBuf.list(b, bb -> new CatalogEntry(
                            bb.method_19772(), GtsBuf.component(bb), GtsBuf.stack(bb),
                            bb.method_19772(), bb.method_10816(), bb.method_10816(), bb.method_10816(),
                            bb.method_10816(), bb.readDouble(), bb.readLong(),
                            GtsBuf.components(bb), GtsBuf.strings(bb)))));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            net.quarovo.apexintegration.modules.gts.GtsClient.handleCatalog(packet);
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
