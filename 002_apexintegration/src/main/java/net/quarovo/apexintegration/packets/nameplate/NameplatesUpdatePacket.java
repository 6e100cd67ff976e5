/*
 * Reads new or changed nameplates with the same reader as NameplatesInitPacket and puts each one
 * into NameplateManager by entity id, without clearing it first. Both packets share
 * writeNameplates and readNameplates, so a change to that layout changes both packets at once.
 */
package net.quarovo.apexintegration.packets.nameplate;

import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.nameplates.NameplateManager;
import net.quarovo.apexintegration.modules.nameplates.models.Nameplate;

/**
 * Server-to-client: new or changed nameplates, keyed by entity id. Other entries stay as they are.
 * Same layout as NameplatesInitPacket.
 */
public record NameplatesUpdatePacket(Map<Integer, Nameplate> nameplates) implements class_8710 {
    /**
     * This channel is separate from nameplates_init, which is why this handler never clears the
     * entries that already exist.
     */
    public static final class_8710.class_9154<NameplatesUpdatePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902(
            "apexintegration", "nameplates_update"));

    public static final class_9139<class_9129, NameplatesUpdatePacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> NameplatesInitPacket.writeNameplates(buf, packet.nameplates()),
            buf -> new NameplatesUpdatePacket(NameplatesInitPacket.readNameplates(buf))
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // readNameplates has already merged any repeated id into one entry of its map, with the
        // later nameplate winning, so each id is put at most once.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                payload.nameplates().forEach(NameplateManager::put));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
