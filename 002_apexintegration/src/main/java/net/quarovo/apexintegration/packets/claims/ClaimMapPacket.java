/*
 * Delivers claims for one dimension to the client: the dimension identifier, a reset flag and a
 * list of MapClaim entries. Each decoded packet is handed to MapClaims.onClaims. The list codec
 * delegates each element to MapClaim's own write and read, so that pair defines the per-claim
 * layout.
 */
package net.quarovo.apexintegration.packets.claims;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.claims.map.MapClaims;

public record ClaimMapPacket(class_2960 dimension, boolean reset, List<MapClaim> claims) implements class_8710 {
    public static final class_8710.class_9154<ClaimMapPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_map"));
    /**
     * Encoding order is dimension, then reset, then the list; the reader follows the same order.
     * The list helper frames the elements, while MapClaim.write and MapClaim.read handle each
     * entry.
     */
    public static final class_9139<class_9129, ClaimMapPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10812(packet.dimension());
            buf.method_52964(packet.reset());
            // MapClaim.write and MapClaim::read must mirror each other field for field. Otherwise
            // the next list element, or the end of the packet, is decoded from the wrong bytes.
            buf.method_34062(packet.claims(), (b, claim) -> claim.write(b));
        },
        buf -> new ClaimMapPacket(buf.method_10810(), buf.readBoolean(), buf.method_34066(MapClaim::read))
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> MapClaims.onClaims(packet));
    }
}
