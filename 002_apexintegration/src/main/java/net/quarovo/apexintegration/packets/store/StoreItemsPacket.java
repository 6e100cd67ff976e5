/*
 * Defines the server-to-client payload that answers a numbered request with the items for a crate
 * and group. register routes each decoded packet to StoreClient.handleAnswer. Every item has
 * sixteen fields, each written and read by position. There are no tags or lengths per field, so
 * the reader's constructor-argument order is the only thing that tells the fields apart.
 */
package net.quarovo.apexintegration.packets.store;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.store.StoreClient;

/* A list of items for a crate and group, sent back as the answer to a request. */
public record StoreItemsPacket(int requestId, String crate, String group, List<Item> items) implements class_8710 {

    // one item in the list
    public record Item(
            String id, class_2561 name, class_1799 icon, String tier, double chance, boolean owned,
            String kind, class_2561 sub, List<Integer> colours, List<class_2561> lore, String type,
            List<class_2561> lines, int trophies, class_2561 unlocked, String glyph, double odds) {}

    public static final class_8710.class_9154<StoreItemsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_items"));

    public static final class_9139<class_9129, StoreItemsPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        // requestId leads, ahead of the crate and group strings. register passes
                        // it to StoreClient.handleAnswer as its own argument, next to the whole
                        // packet.
                        buf.method_10804(p.requestId());
                        StoreBuf.string(buf, p.crate());
                        StoreBuf.string(buf, p.group());
                        // Each item's fields are written in Item's declaration order. chance and
                        // odds are both doubles, and many fields are strings or components.
                        // Swapping two of them on one side would still decode without error but
                        // put values in the wrong fields, so any change here needs the matching
                        // change in the reader below.
                        StoreBuf.list(buf, p.items(), (b, i) -> {
                            StoreBuf.string(b, i.id());
                            StoreBuf.component(b, i.name());
                            StoreBuf.stack(b, i.icon());
                            StoreBuf.string(b, i.tier());
                            b.method_52940(i.chance());
                            b.method_52964(i.owned());
                            StoreBuf.string(b, i.kind());
                            StoreBuf.component(b, i.sub());
                            StoreBuf.ints(b, i.colours());
                            StoreBuf.components(b, i.lore());
                            StoreBuf.string(b, i.type());
                            StoreBuf.components(b, i.lines());
                            // trophies and unlocked sit between the lines list and glyph, and the
                            // reader takes its method_10816 and component reads at that same spot.
                            b.method_10804(i.trophies());
                            StoreBuf.component(b, i.unlocked());
                            StoreBuf.string(b, i.glyph());
                            b.method_52940(i.odds());
                        });
                    },
                    buf -> new StoreItemsPacket(
                            buf.method_10816(), StoreBuf.string(buf), StoreBuf.string(buf),
                            StoreBuf.list(buf, b -> new Item(
                                    StoreBuf.string(b), StoreBuf.component(b), StoreBuf.stack(b),
                                    StoreBuf.string(b), b.readDouble(), b.readBoolean(),
                                    StoreBuf.string(b), StoreBuf.component(b), StoreBuf.ints(b),
                                    StoreBuf.components(b), StoreBuf.string(b), StoreBuf.components(b),
                                    b.method_10816(), StoreBuf.component(b), StoreBuf.string(b),
                                    b.readDouble()))));

    /**
     * Registers the codec and the receiver under the same TYPE; without the playS2C entry this
     * payload cannot be decoded.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE,
                (packet, context) -> StoreClient.handleAnswer(packet.requestId(), packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
