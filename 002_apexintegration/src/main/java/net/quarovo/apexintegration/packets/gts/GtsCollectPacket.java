/*
 * Sends the player's pending deliveries and a stored-item count from server to client. Each
 * delivery is written as a fixed run of fields and read back in the same order. register ties the
 * payload type to its codec and passes each received packet to GtsClient.handleCollect.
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
 * S2C: the player's deliveries and the number of stored items.
 */
public record GtsCollectPacket(
        int requestId,
        List<Delivery> deliveries,
        int storedItems
) implements class_8710 {

    public static final class_8710.class_9154<GtsCollectPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_collect"));

    /**
     * The decoder must read fields in exactly the order the encoder writes them: request id, then
     * the delivery list, then the stored count. Reordering one side without the other shifts every
     * later field and corrupts the packet.
     */
    public static final class_9139<class_9129, GtsCollectPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                // Each delivery is written as id, name, icon, species, aspects, createdAt, source.
                // The Delivery constructor call in the decoder reads them back in this same order,
                // so a new field must go at the matching position on both sides.
                GtsBuf.list(buf, pkt.deliveries(), (b, d) -> {
                    b.method_52974(d.id());
                    GtsBuf.component(b, d.name());
                    GtsBuf.stack(b, d.icon());
                    GtsBuf.string(b, d.species());
                    GtsBuf.strings(b, d.aspects());
                    b.method_52974(d.createdAt());
                    GtsBuf.string(b, d.source());
                });
                buf.method_10804(pkt.storedItems());
            },
            buf -> new GtsCollectPacket(
                    buf.method_10816(),
                    GtsBuf.list(buf, b -> new Delivery(
                            b.readLong(), GtsBuf.component(b), GtsBuf.stack(b),
                            b.method_19772(), GtsBuf.strings(b), b.readLong(), b.method_19772())),
                    buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Registers the codec for server-to-client play payloads and the client-side receiver. Both
     * must be registered before the server sends this payload.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) -> GtsClient.handleCollect(pkt));
    }

    public record Delivery(
            long id,
            class_2561 name,
            class_1799 icon,
            String species,
            List<String> aspects,
            long createdAt,
            String source
    ) {
    }
}
