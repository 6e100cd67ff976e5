/*
 * Defines the only client-to-server payload here: a version, a request id, two strings and an int
 * of flags. The client builds one and calls send. register only adds the codec to the
 * client-to-server registry and sets up no receiver on this side.
 */
package net.quarovo.apexintegration.packets.store;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/* One question the menu asks the server. */
public record StoreRequestPacket(int version, int requestId, String what, String arg, int flags) implements class_8710 {

    public static final class_8710.class_9154<StoreRequestPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_request"));

    public static final class_9139<class_9129, StoreRequestPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        // version and requestId go before the two strings and flags go after them;
                        // the reader's three method_10816 calls sit at those same positions.
                        buf.method_10804(p.version());
                        buf.method_10804(p.requestId());
                        StoreBuf.string(buf, p.what());
                        StoreBuf.string(buf, p.arg());
                        buf.method_10804(p.flags());
                    },
                    buf -> new StoreRequestPacket(
                            buf.method_10816(), buf.method_10816(), StoreBuf.string(buf), StoreBuf.string(buf), buf.method_10816()));

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /**
     * Relies on register having run first, so that TYPE is in the playC2S registry when Fabric
     * encodes this packet.
     */
    public void send() { ClientPlayNetworking.send(this); }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
