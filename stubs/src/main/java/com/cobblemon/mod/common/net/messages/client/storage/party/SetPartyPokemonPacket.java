// Stand-in for Cobblemon's SetPartyPokemonPacket: the server puts a Pokémon in a party slot. Play payload
// cobblemon:set_party_pokemon: UUID store id, var-int slot, then the Pokémon (see Pokemon.saveToBuffer).
package com.cobblemon.mod.common.net.messages.client.storage.party;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SetPartyPokemonPacket(UUID storeID, int slot, Pokemon pokemon) implements class_8710 {
    public static final class_9154<SetPartyPokemonPacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "set_party_pokemon"));

    public static final class_9139<class_9129, SetPartyPokemonPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, SetPartyPokemonPacket packet) -> {
                buf.method_10797(packet.storeID).method_10804(packet.slot);
                packet.pokemon.saveToBuffer(buf);
            },
            buf -> new SetPartyPokemonPacket(buf.method_10790(), buf.method_10816(), Pokemon.loadFromBuffer(buf)));

    @Override
    public class_9154<SetPartyPokemonPacket> method_56479() {
        return ID;
    }

    /** Does nothing for an unknown store. */
    public void handle(class_310 client) {
        ClientParty party = CobblemonClient.INSTANCE.getStorage().getPartyStores().get(storeID);
        if (party != null) party.set(new PartyPosition(slot), pokemon);
    }
}
