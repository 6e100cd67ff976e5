/*
 * Sends a claim's full display data from the server to the client, and each decoded packet is
 * handed to ClientClaims.onShow. The record carries the claim's UUID and kind, min and max X/Y/Z
 * bounds, a 3D flag, an excluded value, name and owner strings, own and editable flags, an
 * optional parent, an area and a budget. The codec writes all seventeen components in declaration
 * order, and the reader rebuilds them positionally in that same order.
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
import net.quarovo.apexintegration.modules.claims.ClientClaims;

public record ClaimShowPacket(UUID id, int kind, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean is3d, int excluded, String name, String owner, boolean own, boolean editable, Optional<UUID> parent, int area, int budget) implements class_8710 {
    public static final class_8710.class_9154<ClaimShowPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_show"));
    /**
     * This is the longest layout among these packets, so it is the easiest to misalign. Any change
     * has to be made at the same position in the record, the writer and the reader.
     */
    public static final class_9139<class_9129, ClaimShowPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10797(packet.id());
            // kind and excluded both come back through readByte, so their values must fit -128 to
            // 127.
            buf.method_52997(packet.kind());
            buf.method_53002(packet.minX());
            buf.method_53002(packet.minY());
            buf.method_53002(packet.minZ());
            buf.method_53002(packet.maxX());
            buf.method_53002(packet.maxY());
            buf.method_53002(packet.maxZ());
            buf.method_52964(packet.is3d());
            buf.method_52997(packet.excluded());
            // Name is written before owner, and the reader's two string reads return them in that
            // order.
            buf.method_10814(packet.name());
            buf.method_10814(packet.owner());
            buf.method_52964(packet.own());
            buf.method_52964(packet.editable());
            buf.method_37435(packet.parent(), class_4844.field_48453);
            // area and budget are encoded differently: area uses the same write/read pair as the
            // counts in the other packets, while budget is written as a fixed int and read with
            // readInt.
            buf.method_10804(packet.area());
            buf.method_53002(packet.budget());
        },
        buf -> new ClaimShowPacket(
            buf.method_10790(),
            buf.readByte(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readBoolean(),
            buf.readByte(),
            buf.method_19772(),
            buf.method_19772(),
            buf.readBoolean(),
            buf.readBoolean(),
            buf.method_37436(class_4844.field_48453),
            buf.method_10816(),
            buf.readInt()
        )
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ClientClaims.onShow(packet));
    }
}
