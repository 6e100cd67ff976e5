/*
 * Encodes one store request so the client can send it to the server. STREAM_CODEC writes the
 * fields in record order, and the reader rebuilds the record in that same order. register() puts
 * the codec in the client-to-server payload registry, and send() passes the record to
 * ClientPlayNetworking. register() has to run before the first send so that the payload type is
 * known when it is sent.
 */
package net.quarovo.apexintegration.packets.store;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client -> server store action. */
public record StoreActionPacket(
        int version,
        int requestId,
        String action,
        String target,
        String arg,
        int amount,
        double price
) implements class_8710 {
    public static final class_8710.class_9154<StoreActionPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_action"));
    /**
     * The reader passes its reads straight into the constructor, and Java evaluates the arguments
     * left to right, so they consume the buffer in the order the writer filled it. A new field
     * must go in at the same position on both sides. A null action, target or arg is written
     * through StoreBuf.string and arrives as "", not as null.
     */
    public static final class_9139<class_9129, StoreActionPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.version());
                buf.method_10804(packet.requestId());
                StoreBuf.string(buf, packet.action());
                StoreBuf.string(buf, packet.target());
                StoreBuf.string(buf, packet.arg());
                buf.method_10804(packet.amount());
                buf.method_52940(packet.price());
            },
            buf -> new StoreActionPacket(
                    buf.method_10816(), buf.method_10816(),
                    StoreBuf.string(buf), StoreBuf.string(buf), StoreBuf.string(buf),
                    buf.method_10816(), buf.readDouble()
            )
    );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public void send() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
