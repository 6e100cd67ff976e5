/*
 * Carries, from server to client, one page of GTS requests for a named context. It holds paging
 * numbers (total, page, pages, fillableTotal) and a Row per request with its item, buyer, offer,
 * fill progress, timestamps, status and flag bits. The codec writes the header and then each row
 * field by field, and the decoder rebuilds every Row from the same sequence, so both halves must
 * change together. Row.flag tests the FLAG_ bits packed into a row's flags. register() binds TYPE
 * to the codec and sends each packet to GtsClient.handleRequests.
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
 * Server -> client: a page of requests for the given {@code context}, with paging totals and one {@link Row} per request.
 */
public record GtsRequestsPacket(int requestId, String context, int total, int page, int pages, int fillableTotal,
                                List<Row> rows) implements class_8710 {
    public static final class_8710.class_9154<GtsRequestsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_requests"));

    /**
     * Bit values for Row.flags. Being distinct powers of two, they can be combined; for example
     * FLAG_MINE | FLAG_REMOVABLE is 0x5.
     */
    public static final int FLAG_MINE = 0x1;
    public static final int FLAG_UNAVAILABLE = 0x2;
    public static final int FLAG_REMOVABLE = 0x4;

    /**
     * criteria holds display components while attributes holds Criterion values. Both travel with
     * the row, at different positions on the wire.
     */
    public record Row(UUID id, String category, class_2561 name, class_1799 icon, String species,
                      java.util.List<String> aspects, UUID buyer, String buyerName, class_2561 wants, List<class_2561> criteria,
                      double unitOffer, int quantity, int filled, double escrow, long createdAt, long expiresAt, long closedAt,
                      String status, int canFill, int flags, List<class_2561> fills, List<Criterion> attributes) {
        public boolean flag(int bit) {
            // Bit test on flags: with flags 0x5, flag(FLAG_MINE) and flag(FLAG_REMOVABLE) are true
            // and flag(FLAG_UNAVAILABLE) is false. Passing several bits at once returns true if
            // any of them is set.
            return (flags & bit) != 0;
        }
    }

    public static final class_9139<class_9129, GtsRequestsPacket> STREAM_CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10804(packet.requestId());
        GtsBuf.string(buf, packet.context());
        buf.method_10804(packet.total());
        buf.method_10804(packet.page());
        buf.method_10804(packet.pages());
        buf.method_10804(packet.fillableTotal());
        // Each row is written as 22 fields, and the Row constructor in the decoder reads them in
        // the identical order. Strings written through GtsBuf.string are read back with the
        // buffer's own string reader.
        GtsBuf.list(buf, packet.rows(), (b, row) -> {
            GtsBuf.uuid(b, row.id());
            GtsBuf.string(b, row.category());
            GtsBuf.component(b, row.name());
            GtsBuf.stack(b, row.icon());
            GtsBuf.string(b, row.species());
            GtsBuf.strings(b, row.aspects());
            GtsBuf.uuid(b, row.buyer());
            GtsBuf.string(b, row.buyerName());
            GtsBuf.component(b, row.wants());
            GtsBuf.components(b, row.criteria());
            b.method_52940(row.unitOffer());
            b.method_10804(row.quantity());
            b.method_10804(row.filled());
            b.method_52940(row.escrow());
            // The three timestamps are written as longs in created, expires, closed order,
            // matching the three readLong calls in the decoder.
            b.method_52974(row.createdAt());
            b.method_52974(row.expiresAt());
            b.method_52974(row.closedAt());
            GtsBuf.string(b, row.status());
            b.method_10804(row.canFill());
            b.method_10804(row.flags());
            GtsBuf.components(b, row.fills());
            GtsBuf.criteria(b, row.attributes());
        });
    }, buf -> new GtsRequestsPacket(buf.method_10816(), buf.method_19772(), buf.method_10816(), buf.method_10816(),
            buf.method_10816(), buf.method_10816(), GtsBuf.list(buf, b -> new Row(GtsBuf.uuid(b), b.method_19772(), GtsBuf.component(b), GtsBuf.stack(b),
            b.method_19772(), GtsBuf.strings(b), GtsBuf.uuid(b), b.method_19772(), GtsBuf.component(b), GtsBuf.components(b),
            b.readDouble(), b.method_10816(), b.method_10816(), b.readDouble(), b.readLong(), b.readLong(), b.readLong(),
            b.method_19772(), b.method_10816(), b.method_10816(), GtsBuf.components(b), GtsBuf.criteria(b)))));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The payload type is registered before the receiver; each decoded page then goes to
        // GtsClient.handleRequests.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> GtsClient.handleRequests(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
