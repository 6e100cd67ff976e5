/*
 * Carries a request id, a balance double named bits, a rank string and a list of crate counts from
 * server to client. register hands each decoded packet to StoreClient.handleWallet, and
 * held(String) answers lookups against the decoded list.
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

/* Your balance, rank and the crates you hold. */
public record StoreWalletPacket(int requestId, double bits, String rank, List<Held> held) implements class_8710 {

    public record Held(String crate, int count) {}

    public static final class_8710.class_9154<StoreWalletPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "store_wallet"));

    public static final class_9139<class_9129, StoreWalletPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        buf.method_10804(p.requestId());
                        buf.method_52940(p.bits());
                        StoreBuf.string(buf, p.rank());
                        // Each Held goes as crate then count, the same order the Held constructor
                        // takes in the reader.
                        StoreBuf.list(buf, p.held(), (b, h) -> {
                            StoreBuf.string(b, h.crate());
                            b.method_10804(h.count());
                        });
                    },
                    buf -> new StoreWalletPacket(
                            buf.method_10816(), buf.readDouble(), StoreBuf.string(buf),
                            StoreBuf.list(buf, b -> new Held(StoreBuf.string(b), b.method_10816()))));

    // how many of this crate the player holds
    public int held(String crate) {
        // Scans the list in order and returns the count of the first crate that matches ignoring
        // case, or 0 when none does. With held [("Gold", 3)], held("gold") gives 3 and
        // held("Silver") gives 0. A null argument also gives 0, since equalsIgnoreCase returns
        // false for null.
        for (Held h : held) {
            if (h.crate().equalsIgnoreCase(crate)) return h.count();
        }
        return 0;
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> StoreClient.handleWallet(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
