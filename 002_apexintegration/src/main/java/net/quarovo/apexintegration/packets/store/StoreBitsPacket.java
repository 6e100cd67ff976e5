/*
 * Decodes the bits-shop reply that the server sends to the client. STREAM_CODEC writes the request
 * id, availability, currency and sale fields, and writes the packs and coupons through
 * StoreBuf.list, which puts an entry count before each list. The reader rebuilds each Pack and
 * Coupon from the same field order. register() puts the codec in the server-to-client registry and
 * installs a receiver that gives each decoded reply and its requestId to StoreClient.handleAnswer.
 */
package net.quarovo.apexintegration.packets.store;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.store.StoreClient;

/**
 * The bits packs on offer, the running sale and the coupons the player holds.
 */
public record StoreBitsPacket(
        int requestId,
        boolean available,
        String currency,
        List<Pack> packs,
        String saleName,
        long saleEnds,
        List<Coupon> coupons
) implements class_8710 {
    public static final class_8710.class_9154<StoreBitsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_bits"));
    /**
     * This writer and the reader below must list the fields in the same order. If a field is added
     * to only one side, or at a different position, every later read is shifted and the packet
     * decodes into wrong values or fails. A null packs or coupons list is written as zero entries
     * and arrives as an empty list.
     */
    public static final class_9139<class_9129, StoreBitsPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId());
                buf.method_52964(packet.available());
                StoreBuf.string(buf, packet.currency());
                StoreBuf.list(buf, packet.packs(), (b, p) -> {
                    StoreBuf.string(b, p.id());
                    StoreBuf.string(b, p.name());
                    b.method_10804(p.bits());
                    b.method_52940(p.bonus());
                    b.method_10804(p.price());
                    b.method_10804(p.fullPrice());
                    b.method_10804(p.max());
                });
                StoreBuf.string(buf, packet.saleName());
                buf.method_52974(packet.saleEnds());
                StoreBuf.list(buf, packet.coupons(), (b, c) -> {
                    StoreBuf.string(b, c.code());
                    StoreBuf.string(b, c.name());
                    StoreBuf.string(b, c.icon());
                    b.method_10804(c.percent());
                    b.method_52974(c.expires());
                });
            },
            buf -> new StoreBitsPacket(
                    buf.method_10816(), buf.readBoolean(), StoreBuf.string(buf),
                    StoreBuf.list(buf, b -> new Pack(StoreBuf.string(b), StoreBuf.string(b),
                            b.method_10816(), b.readDouble(), b.method_10816(), b.method_10816(), b.method_10816())),
                    StoreBuf.string(buf), buf.readLong(),
                    StoreBuf.list(buf, b -> new Coupon(StoreBuf.string(b), StoreBuf.string(b), StoreBuf.string(b), b.method_10816(), b.readLong()))
            )
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The receiver is registered with the payload type, so register() must run before any
        // reply of this type arrives.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) ->
                StoreClient.handleAnswer(packet.requestId(), packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record Pack(
            String id,
            String name,
            int bits,
            double bonus,
            int price,
            int fullPrice,
            int max
    ) {
    }

    public record Coupon(
            String code,
            String name,
            String icon,
            int percent,
            long expires
    ) {
    }
}
