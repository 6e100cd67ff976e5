/*
 * Defines the claim tool state the server sends to the client: an optional first corner, three
 * flags and two int counts. STREAM_CODEC writes and reads these fields in one fixed order.
 * register() must run before any such payload arrives, so that the play server-to-client registry
 * knows the codec and each decoded packet is handed to ClientClaims.onTool.
 */
package net.quarovo.apexintegration.packets.claims;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.claims.ClientClaims;

public record ClaimToolPacket(Optional<class_2338> firstCorner, boolean resizing, boolean is3d, boolean subclaim, int range, int remaining) implements class_8710 {
    public static final class_8710.class_9154<ClaimToolPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_tool"));
    public static final class_9139<class_9129, ClaimToolPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                // The reader lambda below consumes the fields in exactly this order, so any field
                // added, removed or moved here must be changed there too.
                buf.method_37435(packet.firstCorner(), class_2338.field_48404);
                buf.method_52964(packet.resizing());
                buf.method_52964(packet.is3d());
                buf.method_52964(packet.subclaim());
                buf.method_10804(packet.range());
                buf.method_10804(packet.remaining());
            },
            buf -> new ClaimToolPacket(buf.method_37436(class_2338.field_48404), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.method_10816(), buf.method_10816())
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, c) -> ClientClaims.onTool(p));
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
