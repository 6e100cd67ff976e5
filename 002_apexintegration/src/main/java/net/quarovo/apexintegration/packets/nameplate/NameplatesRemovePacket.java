/*
 * Reads the server's list of entity ids whose nameplates are gone and removes each one from
 * NameplateManager as the packet arrives. Unlike NameplatesInitPacket, ids that are not listed
 * keep their nameplates. register adds both the payload type and the handler, so it has to run
 * before the server sends this packet.
 */
package net.quarovo.apexintegration.packets.nameplate;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.nameplates.NameplateManager;

/**
 * Server-to-client: entity ids whose nameplates are gone; those players get the vanilla tag back.
 */
public record NameplatesRemovePacket(List<Integer> entityIds) implements class_8710 {
    public static final class_8710.class_9154<NameplatesRemovePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902(
            "apexintegration", "nameplates_remove"));

    /** A VarInt count, then each entity id as a VarInt. */
    public static final class_9139<class_9129, NameplatesRemovePacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.entityIds().size());
                // Ids are written in list order, and a repeated id is written again.
                for (int entityId : packet.entityIds()) buf.method_10804(entityId);
            },
            buf -> {
                int count = buf.method_10816();
                // The capacity is capped by the bytes left because each VarInt takes at least one
                // byte. For example, a claimed count of 1,000,000 with 40 bytes left allocates 40
                // slots, not a million.
                List<Integer> entityIds = new ArrayList<>(Math.min(count, buf.readableBytes()));
                for (int i = 0; i < count; i++) entityIds.add(buf.method_10816());
                return new NameplatesRemovePacket(entityIds);
            }
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                payload.entityIds().forEach(NameplateManager::remove));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
