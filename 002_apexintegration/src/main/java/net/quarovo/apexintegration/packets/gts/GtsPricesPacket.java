/*
 * Carries, from server to client, the price history for one price key over a number of days. It
 * holds a labelled summary (sale count, low, median, high), a list of per-day points, each with
 * its own median, low, high and count, and a list of recent sales. The codec writes the header,
 * the points, the summary and the sales in that order, and the decoder reads them back in the same
 * sequence. register() binds TYPE to the codec and forwards each packet to GtsClient.handlePrices.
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
 * Server -> client: price data for a price key — a summary (count, low, median, high), per-day points, and recent sales.
 */
public record GtsPricesPacket(int requestId, String priceKey, String band, int days, class_2561 label,
                              List<Point> points, int count, double low, double median, double high,
                              List<Sale> sales) implements class_8710 {
    public static final class_8710.class_9154<GtsPricesPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_prices"));

    /**
     * One day of data. Its field order (median, low, high) differs from the summary's (low,
     * median, high), so each encoder must stay matched to its own constructor order.
     */
    public record Point(long day, double median, double low, double high, int count) {
    }

    /**
     * One recent sale: the time it sold, a text summary and the price per unit.
     */
    public record Sale(long soldAt, String summary, double unitPrice) {
    }

    public static final class_9139<class_9129, GtsPricesPacket> STREAM_CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10804(packet.requestId());
        GtsBuf.string(buf, packet.priceKey());
        GtsBuf.string(buf, packet.band());
        buf.method_10804(packet.days());
        GtsBuf.component(buf, packet.label());
        // Each point is written as day, median, low, high, count, matching the Point constructor
        // order the decoder uses.
        GtsBuf.list(buf, packet.points(), (b, point) -> {
            b.method_52974(point.day());
            b.method_52940(point.median());
            b.method_52940(point.low());
            b.method_52940(point.high());
            b.method_10804(point.count());
        });
        // The summary sits between the point list and the sales on the wire. The decoder reads
        // count, low, median and high at exactly this position, after the whole point list has
        // been consumed.
        buf.method_10804(packet.count());
        buf.method_52940(packet.low());
        buf.method_52940(packet.median());
        buf.method_52940(packet.high());
        // Sales go last; each is written as soldAt, summary, unitPrice.
        GtsBuf.list(buf, packet.sales(), (b, sale) -> {
            b.method_52974(sale.soldAt());
            GtsBuf.string(b, sale.summary());
            b.method_52940(sale.unitPrice());
        });
    }, buf -> new GtsPricesPacket(buf.method_10816(), buf.method_19772(), buf.method_19772(), buf.method_10816(), GtsBuf.component(buf),
            GtsBuf.list(buf, b -> new Point(b.readLong(), b.readDouble(), b.readDouble(), b.readDouble(), b.method_10816())),
            buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
            GtsBuf.list(buf, b -> new Sale(b.readLong(), b.method_19772(), b.readDouble()))));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The payload type is registered first, then the receiver routes every decoded packet to
        // GtsClient.handlePrices.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> GtsClient.handlePrices(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
