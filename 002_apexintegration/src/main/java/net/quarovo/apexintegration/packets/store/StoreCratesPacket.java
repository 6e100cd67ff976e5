/*
 * Decodes the crate directory reply that the server sends to the client. STREAM_CODEC writes the
 * request id and then the crate list through StoreBuf.list as a count followed by one block of 13
 * values per crate. The reader rebuilds each Crate from the same order. register() puts the codec
 * in the server-to-client registry and gives each decoded reply and its requestId to
 * StoreClient.handleAnswer.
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

/**
 * The crate directory in one reply: one entry per crate with its name, key, price and status.
 */
public record StoreCratesPacket(
        int requestId,
        List<Crate> crates
) implements class_8710 {
    public static final class_8710.class_9154<StoreCratesPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_crates"));
    /**
     * Each value in a crate block is read back by position, so a field added to Crate must be
     * written here and read below at the same place. Null strings, components, stacks or a null
     * crate list go out as StoreBuf's default values, and the receiver never gets null for them.
     */
    public static final class_9139<class_9129, StoreCratesPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId());
                StoreBuf.list(buf, packet.crates(), (b, crate) -> {
                    StoreBuf.string(b, crate.id());
                    StoreBuf.string(b, crate.kind());
                    StoreBuf.string(b, crate.group());
                    StoreBuf.component(b, crate.name());
                    // colour is the only int written with method_53002 and read with readInt,
                    // while opened and rolls use the method_10804 and method_10816 pair. Each
                    // field must keep the same pair on both sides, or the reads after it go out of
                    // step.
                    b.method_53002(crate.colour());
                    StoreBuf.stack(b, crate.key());
                    StoreBuf.string(b, crate.card());
                    b.method_10804(crate.opened());
                    b.method_10804(crate.rolls());
                    b.method_52940(crate.price());
                    // The three flags forSale, bundles and disabled come last, in this order.
                    // Swapping two of them on one side decodes without error but exchanges the
                    // flags.
                    b.method_52964(crate.forSale());
                    b.method_52964(crate.bundles());
                    b.method_52964(crate.disabled());
                });
            },
            buf -> new StoreCratesPacket(
                    buf.method_10816(),
                    StoreBuf.list(buf, b -> new Crate(
                            StoreBuf.string(b), StoreBuf.string(b), StoreBuf.string(b), StoreBuf.component(b),
                            b.readInt(), StoreBuf.stack(b), StoreBuf.string(b), b.method_10816(), b.method_10816(),
                            b.readDouble(), b.readBoolean(), b.readBoolean(), b.readBoolean()
                    ))
            )
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) ->
                StoreClient.handleAnswer(packet.requestId(), packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record Crate(
            String id,
            String kind,
            String group,
            class_2561 name,
            int colour,
            class_1799 key,
            String card,
            int opened,
            int rolls,
            double price,
            boolean forSale,
            boolean bundles,
            boolean disabled
    ) {
    }
}
