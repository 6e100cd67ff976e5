/*
 * Sends a claim resize request to the server as a client-to-server payload. It carries the claim's
 * UUID, an optional parent UUID, one side value per axis and a target block position. Callers
 * build the record and call send(). The codec writes the fields in declaration order, and the
 * reader rebuilds them in that order.
 */
package net.quarovo.apexintegration.packets.claims;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClaimResizePacket(UUID claim, Optional<UUID> parent, int xSide, int ySide, int zSide, class_2338 target) implements class_8710 {
    public static final class_8710.class_9154<ClaimResizePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_resize"));
    /**
     * Field order is claim, parent, xSide, ySide, zSide, target; the writer and reader must keep
     * that order in step.
     */
    public static final class_9139<class_9129, ClaimResizePacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10797(packet.claim());
            buf.method_37435(packet.parent(), class_4844.field_48453);
            // Each side value goes out through the same writer as the byte fields in other packets
            // here and comes back through readByte. Values outside -128 to 127 are not preserved.
            buf.method_52997(packet.xSide());
            buf.method_52997(packet.ySide());
            buf.method_52997(packet.zSide());
            buf.method_10807(packet.target());
        },
        buf -> new ClaimResizePacket(
            buf.method_10790(),
            buf.method_37436(class_4844.field_48453),
            buf.readByte(),
            buf.readByte(),
            buf.readByte(),
            buf.method_10811()
        )
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /**
     * Requires register() to have put TYPE in the client-to-server registry first.
     */
    public void send() { ClientPlayNetworking.send(this); }
}
