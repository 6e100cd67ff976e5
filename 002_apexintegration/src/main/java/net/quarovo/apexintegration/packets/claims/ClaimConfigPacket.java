/*
 * Carries claim settings from the server to the client: the claim and inspect item identifiers,
 * size and height minimums, a nearby radius, and whether map claiming is on along with its reach
 * and chunk cap. Each decoded packet goes straight to ClientClaims.onConfig. The codec writes the
 * eight record components in declaration order. The reader rebuilds them positionally, so both
 * lists must stay aligned.
 */
package net.quarovo.apexintegration.packets.claims;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.claims.ClientClaims;

/// Claim config the client needs to know about (item ids, size limits).
public record ClaimConfigPacket(
    class_2960 claimItem,
    class_2960 inspectItem,
    int minClaimSize,
    int minHeight3d,
    int nearbyRadius,
    boolean mapClaiming,
    int mapClaimReach,
    int mapClaimMaxChunks
) implements class_8710 {
    public static final class_8710.class_9154<ClaimConfigPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_config"));
    /**
     * The two identifiers come first. Five of the six ints share one write/read pair, and the
     * boolean sits between nearbyRadius and mapClaimReach. Inserting a field requires editing the
     * writer, the reader and the record together at the same position.
     */
    public static final class_9139<class_9129, ClaimConfigPacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10812(packet.claimItem());
            buf.method_10812(packet.inspectItem());
            buf.method_10804(packet.minClaimSize());
            buf.method_10804(packet.minHeight3d());
            buf.method_10804(packet.nearbyRadius());
            // Read back with readBoolean; if it were moved, the reader would take an int's bytes
            // as this flag.
            buf.method_52964(packet.mapClaiming());
            buf.method_10804(packet.mapClaimReach());
            buf.method_10804(packet.mapClaimMaxChunks());
        },
        buf -> new ClaimConfigPacket(
            buf.method_10810(),
            buf.method_10810(),
            buf.method_10816(),
            buf.method_10816(),
            buf.method_10816(),
            buf.readBoolean(),
            buf.method_10816(),
            buf.method_10816()
        )
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * Registers the codec for server-to-client play traffic and routes decoded packets to
     * ClientClaims.onConfig.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ClientClaims.onConfig(packet));
    }
}
