/*
 * Tells the client to hide a claim identified by UUID, along with a kind value, and forwards each
 * decoded packet to ClientClaims.onHide. It is registered as a server-to-client payload.
 */
package net.quarovo.apexintegration.packets.claims;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.claims.ClientClaims;

public record ClaimHidePacket(UUID id, int kind) implements class_8710 {
    public static final class_8710.class_9154<ClaimHidePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_hide"));
    /**
     * The id is written first and the kind second. The reader gets kind back through readByte, so
     * only values from -128 to 127 arrive intact.
     */
    public static final class_9139<class_9129, ClaimHidePacket> STREAM_CODEC = class_9139.method_56437(
        (buf, packet) -> {
            buf.method_10797(packet.id());
            buf.method_52997(packet.kind());
        },
        buf -> new ClaimHidePacket(buf.method_10790(), buf.readByte())
    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> ClientClaims.onHide(packet));
    }
}
