/*
 * Sends a claim action to the server as a client-to-server payload: an action code, the claim's
 * UUID, an optional parent UUID and a chunk rectangle given by its min and max chunk X and Z.
 * Callers build the record and call send(). The codec writes the seven fields in declaration
 * order, and the reader reads them back in that same order.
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

public record ClaimActionPacket(int action, UUID claim, Optional<UUID> parent, int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) implements class_8710 {
    /**
     * Action codes sent in the action field; since the reader rebuilds it with readByte, any code
     * must fit a signed byte (-128 to 127).
     */
    public static final int DELETE = 0;
    public static final int MENU = 1;
    public static final int TELEPORT = 2;
    public static final int SHRINK = 3;

    public static final class_8710.class_9154<ClaimActionPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_action"));
    /**
     * Writer and reader must stay in the same field order; moving one line on either side shifts
     * every later field.
     */
    public static final class_9139<class_9129, ClaimActionPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_52997(packet.action());
            buf.method_10797(packet.claim());
            // The parent UUID is optional, using the same UUID codec for the value as other
            // packets here.
            buf.method_37435(packet.parent(), class_4844.field_48453);
            buf.method_53002(packet.minChunkX());
            buf.method_53002(packet.minChunkZ());
            buf.method_53002(packet.maxChunkX());
            buf.method_53002(packet.maxChunkZ());
        },
        buf -> new ClaimActionPacket(
            buf.readByte(),
            buf.method_10790(),
            buf.method_37436(class_4844.field_48453),
            buf.readInt(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt()
        )
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }
    
    /**
     * Only valid once register() has put TYPE in the client-to-server registry.
     */
    public void send() {
        ClientPlayNetworking.send(this);
    }
}
