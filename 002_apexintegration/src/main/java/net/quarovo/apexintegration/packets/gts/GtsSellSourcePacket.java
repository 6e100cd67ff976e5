/*
 * Carries a server-sent list of sellable entries for one source and box of the GTS screen, tagged
 * with a request id, and passes it to GtsClient.handleSellSource on receipt. STREAM_CODEC writes
 * the header fields and then each SellEntry through the GtsBuf helpers, and the decoder must read
 * them back in exactly that order. register must run on the client before any such packet arrives.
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

public record GtsSellSourcePacket(int requestId, String source, int box, int boxCount, class_2561 boxName, class_2561 unavailableReason, List<SellEntry> entries) implements class_8710 {
    /**
     * The identifier apexintegration:gts_sell_source must match the one the sending side uses, or
     * the packet is not routed to this codec and receiver.
     */
    public static final class_8710.class_9154<GtsSellSourcePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_sell_source"));
    public static final class_9139<class_9129, GtsSellSourcePacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId());
                GtsBuf.string(buf, packet.source());
                buf.method_10804(packet.box());
                buf.method_10804(packet.boxCount());
                GtsBuf.component(buf, packet.boxName());
                GtsBuf.component(buf, packet.unavailableReason());
                // Each entry writes twelve values in record-component order. Adding, removing or
                // reordering one needs the same change in the decoder below, or every later field
                // and entry is read from the wrong bytes.
                GtsBuf.list(buf, packet.entries(), (b, entry) -> {
                    GtsBuf.string(b, entry.ref());
                    b.method_10804(entry.slot());
                    GtsBuf.component(b, entry.name());
                    GtsBuf.stack(b, entry.icon());
                    GtsBuf.string(b, entry.species());
                    GtsBuf.strings(b, entry.aspects());
                    b.method_10804(entry.level());
                    b.method_10804(entry.ivPct());
                    GtsBuf.strings(b, entry.pills());
                    b.method_10804(entry.count());
                    GtsBuf.component(b, entry.lockedReason());
                    GtsBuf.components(b, entry.lore());
                });
            },
            buf -> new GtsSellSourcePacket(buf.method_10816(), buf.method_19772(), buf.method_10816(), buf.method_10816(), GtsBuf.component(buf), GtsBuf.component(buf), GtsBuf.list(buf, b -> new SellEntry(
                    b.method_19772(), b.method_10816(), GtsBuf.component(b), GtsBuf.stack(b), b.method_19772(), GtsBuf.strings(b),
                    b.method_10816(), b.method_10816(), GtsBuf.strings(b), b.method_10816(), GtsBuf.component(b), GtsBuf.components(b)
            )))
    );

    public record SellEntry(
            String ref,
            int slot,
            class_2561 name,
            class_1799 icon,
            String species,
            List<String> aspects,
            int level,
            int ivPct,
            List<String> pills,
            int count,
            class_2561 lockedReason,
            List<class_2561> lore
    ) {
        /**
         * An entry counts as locked only when a reason is present and its text is non-empty. A
         * null reason, or one whose string is empty, leaves it unlocked.
         */
        public boolean locked() {
            return this.lockedReason != null && !this.lockedReason.getString().isEmpty();
        }
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> GtsClient.handleSellSource(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
