/*
 * Carries a page of search results to the client as a header followed by a list of Card rows. The
 * header holds the request id, a context string, total, page and pages. writeCard and readCard are
 * public so the single-listing packet can reuse the exact same card layout, and the two must stay
 * mirror images of each other. Card.flag tests the bitmask built from the FLAG_* constants.
 * GtsClient.handleListings receives the decoded pages.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

/**
 * S2C: one page of search results.
 */
public record GtsListingsPacket(
        int requestId,

        String context,

        int total,
        int page,
        int pages,

        List<Card> cards
) implements class_8710 {

    public static final class_8710.class_9154<GtsListingsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_listings"));

    public static final class_9139<class_9129, GtsListingsPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                GtsBuf.string(buf, pkt.context());
                buf.method_10804(pkt.total());
                buf.method_10804(pkt.page());
                buf.method_10804(pkt.pages());
                // Each card is written by writeCard and read back by readCard. The list codec
                // therefore depends only on those two staying in step.
                GtsBuf.list(buf, pkt.cards(), GtsListingsPacket::writeCard);
            },
            buf -> new GtsListingsPacket(buf.method_10816(), buf.method_19772(),
                    buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    GtsBuf.list(buf, GtsListingsPacket::readCard)));

    /**
     * The field order here is the card's wire layout: id, category, seller, seller name, price,
     * listed and expiry times, flags, status, name, icon, species, aspects, level, IV percentage,
     * pills, lore. readCard must read fields in exactly this order.
     */
    public static void writeCard(class_9129 buf, Card c) {
        buf.method_10804(c.id());
        GtsBuf.string(buf, c.category());
        GtsBuf.uuid(buf, c.seller());
        GtsBuf.string(buf, c.sellerName());
        buf.method_52940(c.price());
        buf.method_52974(c.listedAt());
        buf.method_52974(c.expiresAt());
        buf.method_10804(c.flags());
        GtsBuf.string(buf, c.status());
        GtsBuf.component(buf, c.name());
        GtsBuf.stack(buf, c.icon());
        GtsBuf.string(buf, c.species());
        GtsBuf.strings(buf, c.aspects());
        buf.method_10804(c.level());
        buf.method_10804(c.ivPct());
        GtsBuf.strings(buf, c.pills());
        GtsBuf.components(buf, c.lore());
    }

    /**
     * Constructor arguments are evaluated left to right, so the reads happen in writeCard's order.
     * For example, the two readLong calls become listedAt and then expiresAt, and the two int
     * reads near the end become level and then ivPct.
     */
    public static Card readCard(class_9129 buf) {
        return new Card(buf.method_10816(), buf.method_19772(), GtsBuf.uuid(buf), buf.method_19772(),
                buf.readDouble(), buf.readLong(), buf.readLong(), buf.method_10816(),
                buf.method_19772(), GtsBuf.component(buf), GtsBuf.stack(buf), buf.method_19772(),
                GtsBuf.strings(buf), buf.method_10816(), buf.method_10816(),
                GtsBuf.strings(buf), GtsBuf.components(buf));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Registers the codec for server-to-client play payloads and routes received result pages to
     * GtsClient.handleListings.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) -> GtsClient.handleListings(pkt));
    }

    /**
     * One listing row.
     */
    public record Card(
            int id,
            String category,
            UUID seller,
            String sellerName,
            double price,
            long listedAt,
            long expiresAt,
            /** Bits of the {@code FLAG_*} constants. */
            int flags,
            String status,
            class_2561 name,
            class_1799 icon,
            String species,
            List<String> aspects,
            int level,
            int ivPct,
            List<String> pills,
            /** The hover lines. */
            List<class_2561> lore
    ) {
        /**
         * Returns true when any bit of the argument is set in flags. With flags 5 (FLAG_MINE plus
         * FLAG_SHINY), flag(FLAG_SHINY) gives 5 & 4 = 4, which is true, while flag(FLAG_WATCHED)
         * gives 5 & 2 = 0, which is false. Passing several bits ORed together tests whether at
         * least one of them is set.
         */
        public boolean flag(int bit) {
            return (flags & bit) != 0;
        }
    }

    /**
     * The constants are distinct powers of two, so they combine with OR into one int without
     * overlapping. The next free bit for a new flag is 128.
     */
    public static final int FLAG_MINE = 1;
    public static final int FLAG_WATCHED = 2;
    public static final int FLAG_SHINY = 4;
    public static final int FLAG_HIDDEN_ABILITY = 8;
    public static final int FLAG_EXOTIC = 16;
    public static final int FLAG_LEGENDARY = 32;
    public static final int FLAG_REMOVABLE = 64;
}
