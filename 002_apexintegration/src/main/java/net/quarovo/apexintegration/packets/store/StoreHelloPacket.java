/*
 * Declares the server-to-client greeting payload: a version number, two on/off switches and a list
 * of named glyph strings. register adds its codec to Fabric's server-to-client registry and hands
 * each decoded packet to StoreClient.handleHello. The writer sends fields in record order, and the
 * reader rebuilds them in constructor-argument order. Java evaluates arguments left to right, so
 * those two orders are the wire format and must change together.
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

/* Tells the client whether the store and crates are on, which version the server speaks, and its glyphs. */
public record StoreHelloPacket(int version, boolean storeOn, boolean cratesOn, List<Glyph> glyphs) implements class_8710 {

    // a glyph string, by name
    public record Glyph(String name, String glyph) {}

    /**
     * TYPE pairs the id string "store_hello" with this record, and both the codec and the receiver
     * are registered under it.
     */
    public static final class_8710.class_9154<StoreHelloPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_hello"));

    public static final class_9139<class_9129, StoreHelloPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        buf.method_10804(p.version());
                        buf.method_52964(p.storeOn());
                        buf.method_52964(p.cratesOn());
                        // Each glyph is written as name then glyph, the same order the Glyph
                        // constructor takes in the reader.
                        StoreBuf.list(buf, p.glyphs(), (b, g) -> {
                            StoreBuf.string(b, g.name());
                            StoreBuf.string(b, g.glyph());
                        });
                    },
                    buf -> new StoreHelloPacket(
                            buf.method_10816(), buf.readBoolean(), buf.readBoolean(),
                            StoreBuf.list(buf, b -> new Glyph(StoreBuf.string(b), StoreBuf.string(b)))));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> StoreClient.handleHello(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
