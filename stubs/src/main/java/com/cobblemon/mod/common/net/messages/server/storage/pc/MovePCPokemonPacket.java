// Stand-in for Cobblemon's MovePCPokemonPacket: asks the server to move a Pokémon from one PC slot to another.
// Sent as the play payload cobblemon:move_pc_pokemon (UUID, then box and slot var-ints of each position).
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MovePCPokemonPacket(UUID pokemonID, PCPosition oldPosition, PCPosition newPosition) implements class_8710 {
    public static final class_9154<MovePCPokemonPacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "move_pc_pokemon"));

    public static final class_9139<class_9129, MovePCPokemonPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, MovePCPokemonPacket packet) -> {
                buf.method_10797(packet.pokemonID);
                buf.method_10804(packet.oldPosition.getBox()).method_10804(packet.oldPosition.getSlot());
                buf.method_10804(packet.newPosition.getBox()).method_10804(packet.newPosition.getSlot());
            },
            buf -> new MovePCPokemonPacket(buf.method_10790(), new PCPosition(buf.method_10816(), buf.method_10816()),
                    new PCPosition(buf.method_10816(), buf.method_10816())));

    static {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }

    @Override
    public class_9154<MovePCPokemonPacket> method_56479() {
        return ID;
    }

    public void sendToServer() {
        ClientPlayNetworking.send(this);
    }
}
