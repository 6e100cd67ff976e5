// Stand-in for Cobblemon's network registration: the play payloads the server sends to the client (with their
// stand-in wire formats, see each packet) and what the client does with each. CobblemonClient.initialize() calls
// registerClientBound() once, as Cobblemon's client start does.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.client.net.storage.pc.SetPCBoxHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import com.cobblemon.mod.common.net.messages.client.battle.BattleInitializePacket;
import com.cobblemon.mod.common.net.messages.client.pokemon.update.AspectsUpdatePacket;
import com.cobblemon.mod.common.net.messages.client.pokemon.update.FormUpdatePacket;
import com.cobblemon.mod.common.net.messages.client.pokemon.update.SpeciesUpdatePacket;
import com.cobblemon.mod.common.net.messages.client.storage.party.InitializePartyPacket;
import com.cobblemon.mod.common.net.messages.client.storage.party.SetPartyPokemonPacket;
import com.cobblemon.mod.common.net.messages.client.storage.pc.InitializePCPacket;
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket;
import com.cobblemon.mod.common.net.messages.client.storage.pc.SetPCBoxPacket;
import com.cobblemon.mod.common.net.messages.client.storage.pc.SetPCPokemonPacket;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class CobblemonNetwork {
    private CobblemonNetwork() {
    }

    /**
     * Registers eleven client-bound payloads and no server-bound ones, whereas Cobblemon's own
     * network registers many more packets in both directions.
     */
    public static void registerClientBound() {
        register(InitializePartyPacket.ID, InitializePartyPacket.CODEC, InitializePartyPacket::handle);
        register(SetPartyPokemonPacket.ID, SetPartyPokemonPacket.CODEC, SetPartyPokemonPacket::handle);
        register(InitializePCPacket.ID, InitializePCPacket.CODEC, InitializePCPacket::handle);
        register(SetPCBoxPacket.ID, SetPCBoxPacket.CODEC, SetPCBoxHandler.INSTANCE::handle);
        register(SetPCPokemonPacket.ID, SetPCPokemonPacket.CODEC, SetPCPokemonPacket::handle);
        register(OpenPCPacket.ID, OpenPCPacket.CODEC, OpenPCPacket::handle);
        register(AspectsUpdatePacket.ID, AspectsUpdatePacket.CODEC, AspectsUpdatePacket::handle);
        register(FormUpdatePacket.ID, FormUpdatePacket.CODEC, FormUpdatePacket::handle);
        register(SpeciesUpdatePacket.ID, SpeciesUpdatePacket.CODEC, SpeciesUpdatePacket::handle);
        register(BattleInitializePacket.ID, BattleInitializePacket.CODEC, BattleInitializePacket::handle);
        register(BattleEndPacket.ID, BattleEndPacket.CODEC, BattleEndPacket::handle);
    }

    private static <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<class_9129, T> codec,
                                                        BiConsumer<T, class_310> handler) {
        // The payload type is registered only from this client-side call; Cobblemon registers its
        // payload types during common setup, so that both sides know them.
        PayloadTypeRegistry.playS2C().register(id, codec);
        ClientPlayNetworking.registerGlobalReceiver(id, (payload, context) -> handler.accept(payload, context.client()));
    }
}
