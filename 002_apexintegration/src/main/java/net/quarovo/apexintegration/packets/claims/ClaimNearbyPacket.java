/*
 * A field-less client-to-server request, sent through the shared INSTANCE.
 */
package net.quarovo.apexintegration.packets.claims;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/// Asks the server for nearby claims.
public record ClaimNearbyPacket() implements class_8710 {
    /**
     * A single shared value serves every send, since the record has no fields to vary.
     */
    public static final ClaimNearbyPacket INSTANCE = new ClaimNearbyPacket();

    public static final class_8710.class_9154<ClaimNearbyPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "claim_nearby"));
    /**
     * The codec is built from INSTANCE alone: with no fields there is nothing to write, and
     * decoding gives back that same value.
     */
    public static final class_9139<class_9129, ClaimNearbyPacket> STREAM_CODEC = class_9139.method_56431(INSTANCE);

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public void send() { ClientPlayNetworking.send(this); }
}
