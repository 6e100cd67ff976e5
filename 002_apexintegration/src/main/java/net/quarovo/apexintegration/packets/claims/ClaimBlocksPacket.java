/*
 * Receives the player's claim block counts from the server (used, total and a bypass flag) and
 * hands each packet straight to ClientClaims.onBlocks. Both counts share the same write/read pair,
 * and the flag is written as a boolean.
 */
package net.quarovo.apexintegration.packets.claims;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.claims.ClientClaims;

public record ClaimBlocksPacket(int used, int total, boolean bypass) implements class_8710 {
    public static final class_8710.class_9154<ClaimBlocksPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_blocks"));
    public static final class_9139<class_9129, ClaimBlocksPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10804(packet.used());
            buf.method_10804(packet.total());
            buf.method_52964(packet.bypass());
        },
        buf -> new ClaimBlocksPacket(buf.method_10816(), buf.method_10816(), buf.readBoolean())
    );

    /**
     * Remaining blocks, derived rather than sent: used 40 of total 100 gives 60. If used exceeds
     * total, for example 120 of 100, the result is -20, not zero.
     */
    public int left() { return total - used; }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Registers the codec for server-to-client play traffic and routes every decoded packet to
     * ClientClaims.onBlocks.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ClientClaims.onBlocks(packet));
    }
}
