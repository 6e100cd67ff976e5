/*
 * Delivers one page of the player's exchange history to the client. page and pages give the
 * position in the history, and each HistoryRow carries a time, kind, display name, icon,
 * counterparty, amount and tax. The codec writes these in a fixed order, and the decoder reads
 * them back in that order before GtsClient.handleHistory receives the packet.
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
import net.quarovo.apexintegration.modules.gts.GtsClient;

/**
 * S2C: one page of the player's own exchange record.
 */
public record GtsHistoryPacket(
        int requestId,
        int page,
        int pages,
        List<HistoryRow> rows
) implements class_8710 {

    public static final class_8710.class_9154<GtsHistoryPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_history"));

    /**
     * The header is written as requestId, page, pages, then the row list. The decoder's three
     * leading reads map to these by position, so swapping page and pages on one side would go
     * unnoticed at runtime.
     */
    public static final class_9139<class_9129, GtsHistoryPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                buf.method_10804(pkt.page());
                buf.method_10804(pkt.pages());
                // Row fields are written in HistoryRow component order, and the HistoryRow
                // constructor in the decoder reads them in that same order. The time is read as a
                // long and amount and tax as doubles.
                GtsBuf.list(buf, pkt.rows(), (b, r) -> {
                    b.method_52974(r.at());
                    GtsBuf.string(b, r.kind());
                    GtsBuf.component(b, r.name());
                    GtsBuf.stack(b, r.icon());
                    GtsBuf.string(b, r.counterparty());
                    b.method_52940(r.amount());
                    b.method_52940(r.tax());
                });
            },
            buf -> new GtsHistoryPacket(
                    buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    GtsBuf.list(buf, b -> new HistoryRow(b.readLong(), b.method_19772(), GtsBuf.component(b),
                            GtsBuf.stack(b), b.method_19772(), b.readDouble(), b.readDouble()))));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Registers the codec for server-to-client play payloads and routes received pages to
     * GtsClient.handleHistory.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) -> GtsClient.handleHistory(pkt));
    }

    /** One exchange entry. */
    public record HistoryRow(
            long at,
            String kind,
            class_2561 name,
            class_1799 icon,
            String counterparty,
            double amount,
            double tax
    ) {
    }
}
