/*
 * Defines the handshake payload that gives the client the server's GTS settings. Its codec writes
 * them as one flat sequence of scalars and length-prefixed lists through GtsBuf. After decoding,
 * the whole record goes to GtsClient.handleHello. tax and pill then look up entries in the decoded
 * lists by category or name, falling back to a zero tax or null. The nested records Tax, Pill and
 * IvTier describe the list entries.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

/**
 * S2C: the GTS handshake. Carries the settings the client needs: taxes, request days, limits,
 * pills, IV tiers, quick filters and the money glyph.
 */
public record GtsHelloPacket(
        int requestId,
        int protocol,
        boolean requestsEnabled,
        boolean gtsEnabled,
        String moneyGlyph,
        List<Tax> taxes,
        List<Integer> requestDays,
        int defaultRequestDays,
        int maxItemQuantity,
        double maxPrice,
        int maxCriteria,
        int watchLimit,
        List<Pill> pills,
        List<IvTier> ivTiers,
        List<IvTier> dittoIvTiers,
        List<String> quickFilters
) implements class_8710 {

    public static final class_8710.class_9154<GtsHelloPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_hello"));

    /**
     * The decoder passes its reads straight into the constructor. Java evaluates arguments left to
     * right, so the reads happen in argument order, which here matches both the record components
     * and the write order. If the components are ever reordered, the decoder must still read in
     * write order.
     */
    public static final class_9139<class_9129, GtsHelloPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                buf.method_10804(pkt.protocol());
                buf.method_52964(pkt.requestsEnabled());
                buf.method_52964(pkt.gtsEnabled());
                GtsBuf.string(buf, pkt.moneyGlyph());
                // Each tax entry is written as category, rate, listing minutes. The Tax
                // constructor in the decoder reads them back in that order, with rate read as a
                // double and minutes as a long.
                GtsBuf.list(buf, pkt.taxes(), (b, t) -> {
                    GtsBuf.string(b, t.category());
                    b.method_52940(t.rate());
                    b.method_52974(t.listingMinutes());
                });
                GtsBuf.ints(buf, pkt.requestDays());
                buf.method_10804(pkt.defaultRequestDays());
                buf.method_10804(pkt.maxItemQuantity());
                buf.method_52940(pkt.maxPrice());
                buf.method_10804(pkt.maxCriteria());
                buf.method_10804(pkt.watchLimit());
                // Each pill entry is written as name, glyph, label. The decoder's Pill constructor
                // reads the two strings and then the component in that same order.
                GtsBuf.list(buf, pkt.pills(), (b, p) -> {
                    GtsBuf.string(b, p.name());
                    GtsBuf.string(b, p.glyph());
                    GtsBuf.component(b, p.label());
                });
                // ivTiers and dittoIvTiers use the same entry layout: the minimum percentage, read
                // back with readFloat, then a pill name. Both are decoded by identical lambdas, so
                // a change to one layout must be made to both.
                GtsBuf.list(buf, pkt.ivTiers(), (b, t) -> {
                    b.method_52941(t.minPct());
                    GtsBuf.string(b, t.pill());
                });
                GtsBuf.list(buf, pkt.dittoIvTiers(), (b, t) -> {
                    b.method_52941(t.minPct());
                    GtsBuf.string(b, t.pill());
                });
                GtsBuf.strings(buf, pkt.quickFilters());
            },
            buf -> new GtsHelloPacket(
                    buf.method_10816(), buf.method_10816(),
                    buf.readBoolean(), buf.readBoolean(),
                    buf.method_19772(),
                    GtsBuf.list(buf, b -> new Tax(b.method_19772(), b.readDouble(), b.readLong())),
                    GtsBuf.ints(buf), buf.method_10816(),
                    buf.method_10816(), buf.readDouble(), buf.method_10816(), buf.method_10816(),
                    GtsBuf.list(buf, b -> new Pill(b.method_19772(), b.method_19772(), GtsBuf.component(b))),
                    GtsBuf.list(buf, b -> new IvTier(b.readFloat(), b.method_19772())),
                    GtsBuf.list(buf, b -> new IvTier(b.readFloat(), b.method_19772())),
                    GtsBuf.strings(buf)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * The tax for a category, matched ignoring case, or a zero tax when the server sent none.
     */
    public Tax tax(String category) {
        // Linear scan where the first matching entry wins if the server sent duplicates. For
        // example, tax("POKEMON") returns an entry whose category is "pokemon". With no match, a
        // fresh Tax with rate 0 and listingMinutes 0 is built, so callers never receive null.
        for (Tax tax : taxes)
            if (tax.category().equalsIgnoreCase(category)) return tax;
        return new Tax(category, 0, 0);
    }

    /** One pill by name, or {@code null} when the server did not send it. */
    public Pill pill(String name) {
        // Unlike tax, the name match here is case-sensitive. The first match wins, and callers
        // must handle the null result.
        for (Pill pill : pills)
            if (pill.name().equals(name)) return pill;
        return null;
    }

    /**
     * Registers the codec for server-to-client play payloads and routes received handshakes to
     * GtsClient.handleHello.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) -> GtsClient.handleHello(pkt));
    }

    public record Tax(String category, double rate, long listingMinutes) {
    }

    public record Pill(String name, String glyph, class_2561 label) {
    }

    /** An IV band: the lowest percentage at which {@code pill} applies. */
    public record IvTier(float minPct, String pill) {
    }
}
