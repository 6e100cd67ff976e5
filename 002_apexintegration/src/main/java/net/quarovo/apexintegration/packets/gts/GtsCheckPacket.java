/*
 * Reports market figures for the deal being built, from server to client. The figures are matching
 * listing count, cheapest price, recent sale count, median, last sale time, minimum offer and two
 * display components. The codec writes them in record order, and register() forwards each decoded
 * packet to GtsClient.handleCheck.
 */
package net.quarovo.apexintegration.packets.gts;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Market read for the deal being built (server → client).
 */
public record GtsCheckPacket(
        int requestId,
        int matchingListings,
        double cheapest,
        int sales90,
        double median180,
        long lastSaleAt,
        double minOffer,
        class_2561 label,
        class_2561 summary) implements class_8710 {

    public static final class_8710.class_9154<GtsCheckPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_check"));

    public static final class_9139<class_9129, GtsCheckPacket> STREAM_CODEC = class_9139.method_56437(
            (b, p) -> {
                // Ints, doubles and the long are interleaved, so reordering a write without the
                // matching read in the constructor call below shifts every later field. A null
                // label or summary is sent as an empty component.
                b.method_10804(p.requestId);
                b.method_10804(p.matchingListings);
                b.method_52940(p.cheapest);
                b.method_10804(p.sales90);
                b.method_52940(p.median180);
                b.method_52974(p.lastSaleAt);
                b.method_52940(p.minOffer);
                GtsBuf.component(b, p.label);
                GtsBuf.component(b, p.summary);
            },
            b -> new GtsCheckPacket(b.method_10816(), b.method_10816(), b.readDouble(), b.method_10816(),
                    b.readDouble(), b.readLong(), b.readDouble(),
                    GtsBuf.component(b), GtsBuf.component(b)));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            net.quarovo.apexintegration.modules.gts.GtsClient.handleCheck(packet);
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
