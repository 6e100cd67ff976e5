/*
 * Sends a chunk rectangle to the server as a client-to-server payload. The rectangle is given by
 * its min and max chunk X and Z, with an optional UUID named grow. The codec writes the four
 * bounds as ints and then the optional UUID. The reader rebuilds the record in that same order, so
 * the two lambdas must change together.
 */
package net.quarovo.apexintegration.packets.claims;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClaimChunksPacket(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ, Optional<UUID> grow) implements class_8710 {
    public static final class_8710.class_9154<ClaimChunksPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_chunks"));
    /**
     * The bounds go in min X, min Z, max X, max Z order, matching the record components. The
     * reader's four readInt calls map back to them by position alone.
     */
    public static final class_9139<class_9129, ClaimChunksPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_53002(packet.minChunkX());
            buf.method_53002(packet.minChunkZ());
            buf.method_53002(packet.maxChunkX());
            buf.method_53002(packet.maxChunkZ());
            // The optional UUID is written last. A packet with an empty grow still carries the
            // marker that the reader's matching call reads back as empty.
            buf.method_37435(packet.grow(), class_4844.field_48453);
        },
        buf -> new ClaimChunksPacket(
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.method_37436(class_4844.field_48453)
        )
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /**
     * Requires that register() has already added TYPE to the client-to-server registry.
     */
    public void send() { ClientPlayNetworking.send(this); }
}
