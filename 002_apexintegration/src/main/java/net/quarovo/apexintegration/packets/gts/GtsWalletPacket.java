/*
 * Carries a server-sent snapshot of a GTS account, matched to a request by requestId: balance and
 * escrow, weekly sales and tax, per-category listing slot usage, request quota and a rank text.
 * The codec writes these in declaration order, with the slot list nested between the doubles and
 * the quota ints, and the decoder reads them back in that same order. Received packets go to
 * GtsClient.handleWallet.
 */
package net.quarovo.apexintegration.packets.gts;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.gts.GtsClient;

public record GtsWalletPacket(int requestId, double balance, double escrow, double soldWeek, double taxWeek, List<Slots> listings, int requestsUsed, int requestsMax, class_2561 rank) implements class_8710 {
    public static final class_8710.class_9154<GtsWalletPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_wallet"));
    public static final class_9139<class_9129, GtsWalletPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId());
                buf.method_52940(packet.balance());
                buf.method_52940(packet.escrow());
                buf.method_52940(packet.soldWeek());
                buf.method_52940(packet.taxWeek());
                // Each Slots row is its category name followed by used and max. The decoder builds
                // a row from three reads in that order, so the two sides must change together.
                GtsBuf.list(buf, packet.listings(), (b, slots) -> {
                    GtsBuf.string(b, slots.category());
                    b.method_10804(slots.used());
                    b.method_10804(slots.max());
                });
                buf.method_10804(packet.requestsUsed());
                buf.method_10804(packet.requestsMax());
                GtsBuf.component(buf, packet.rank());
            },
            buf -> new GtsWalletPacket(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), GtsBuf.list(buf, b -> new Slots(b.method_19772(), b.method_10816(), b.method_10816())), buf.method_10816(), buf.method_10816(), GtsBuf.component(buf))
    );

    public record Slots(String category, int used, int max) {
    }

    /**
     * Returns the first row whose category equals the argument ignoring case, so slots("pets")
     * matches a row named "Pets". With no match it returns a fresh row under the asked name with
     * used and max both 0, and that row is not added to listings.
     */
    public Slots slots(String category) {
        for (Slots entry : listings) {
            if (entry.category().equalsIgnoreCase(category)) {
                return entry;
            }
        }
        return new Slots(category, 0, 0);
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> GtsClient.handleWallet(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
