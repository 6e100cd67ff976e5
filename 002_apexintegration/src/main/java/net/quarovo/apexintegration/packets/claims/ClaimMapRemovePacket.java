/*
 * Delivers claim ids for the client to drop from its map for one dimension, as a server-to-client
 * payload. Each decoded packet is forwarded to MapClaims.onRemove. The codec writes the dimension
 * identifier and then the id list, using the same UUID codec for each element on both the write
 * and read side.
 */
package net.quarovo.apexintegration.packets.claims;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.claims.map.MapClaims;

/// Ids of map claims to remove in [dimension].
public record ClaimMapRemovePacket(class_2960 dimension, List<UUID> ids) implements class_8710 {
    public static final class_8710.class_9154<ClaimMapRemovePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_map_remove"));
    public static final class_9139<class_9129, ClaimMapRemovePacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10812(packet.dimension());
            // Element encoding is shared with the reader's method_34066 call through the same UUID
            // codec. Changing it on one side alone would misread every id.
            buf.method_34062(packet.ids(), class_4844.field_48453);
        },
        buf -> new ClaimMapRemovePacket(buf.method_10810(), buf.method_34066(class_4844.field_48453))
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Registers the codec for server-to-client play traffic and sends every decoded packet to
     * MapClaims.onRemove.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> MapClaims.onRemove(packet));
    }
}
