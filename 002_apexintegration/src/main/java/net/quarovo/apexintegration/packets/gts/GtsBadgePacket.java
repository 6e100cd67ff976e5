/*
 * Delivers two badge counts, fillable and collect, from server to client and passes each decoded
 * packet straight to GtsClient.handleBadge.
 */
package net.quarovo.apexintegration.packets.gts;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Top-bar GTS badge counts (server → client).
 */
public record GtsBadgePacket(int fillable, int collect) implements class_8710 {

    public static final class_8710.class_9154<GtsBadgePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "gts_badge"));

    /**
     * Writes fillable and then collect. The reader's constructor takes them in that argument
     * order, so changing either side alone would swap the two counts.
     */
    public static final class_9139<class_9129, GtsBadgePacket> STREAM_CODEC = class_9139.method_56437(
            (b, p) -> { b.method_10804(p.fillable); b.method_10804(p.collect); },
            b -> new GtsBadgePacket(b.method_10816(), b.method_10816()));

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The receiver does no work of its own; all handling of the counts sits in
        // GtsClient.handleBadge.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {
            net.quarovo.apexintegration.modules.gts.GtsClient.handleBadge(packet);
        });
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
