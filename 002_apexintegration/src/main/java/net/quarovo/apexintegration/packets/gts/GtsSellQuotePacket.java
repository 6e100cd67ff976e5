/*
 * Tells the client what a sale would look like for one source and reference in a category. It
 * carries the tax rate, listing duration in minutes, used and maximum limit counts, two reference
 * prices with a label, the best matching open request (its id, buyer name, unit offer and net
 * amount), and how many requests match. The codec writes the sixteen fields in record order, and
 * the decoder reads them in the same order. register() binds TYPE to the codec and passes each
 * packet to GtsClient.handleSellQuote.
 */
package net.quarovo.apexintegration.packets.gts;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

/**
 * Server -> client: sell economics (tax, duration, limits, reference prices) and the best matching open request.
 */
public record GtsSellQuotePacket(int requestId, String source, String ref, String category, double taxRate,
                                 long durationMinutes, int limitUsed, int limitMax, double lowestSimilar,
                                 double median180, class_2561 priceLabel, String bestRequestId,
                                 String bestBuyerName, double bestUnitOffer, double bestNet,
                                 int matchingRequests) implements class_8710 {
    public static final class_8710.class_9154<GtsSellQuotePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_sell_quote"));

    public static final class_9139<class_9129, GtsSellQuotePacket> STREAM_CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10804(packet.requestId());
        GtsBuf.string(buf, packet.source());
        GtsBuf.string(buf, packet.ref());
        GtsBuf.string(buf, packet.category());
        buf.method_52940(packet.taxRate());
        // durationMinutes is a long on the wire, so the decoder uses readLong at this position.
        // Writing it any other way would shift every later field.
        buf.method_52974(packet.durationMinutes());
        buf.method_10804(packet.limitUsed());
        buf.method_10804(packet.limitMax());
        buf.method_52940(packet.lowestSimilar());
        buf.method_52940(packet.median180());
        GtsBuf.component(buf, packet.priceLabel());
        // bestRequestId travels as a plain string, not a UUID, and is read back with the buffer's
        // string reader.
        GtsBuf.string(buf, packet.bestRequestId());
        GtsBuf.string(buf, packet.bestBuyerName());
        buf.method_52940(packet.bestUnitOffer());
        buf.method_52940(packet.bestNet());
        buf.method_10804(packet.matchingRequests());
    }, buf -> new GtsSellQuotePacket(buf.method_10816(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
            buf.readDouble(), buf.readLong(), buf.method_10816(), buf.method_10816(), buf.readDouble(),
            buf.readDouble(), GtsBuf.component(buf), buf.method_19772(), buf.method_19772(), buf.readDouble(),
            buf.readDouble(), buf.method_10816()));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The payload type is registered before the receiver, which hands each quote to
        // GtsClient.handleSellQuote.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> GtsClient.handleSellQuote(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
