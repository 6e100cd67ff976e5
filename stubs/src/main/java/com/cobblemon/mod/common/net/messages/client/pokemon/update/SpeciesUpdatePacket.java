// Stand-in for Cobblemon's SpeciesUpdatePacket: the server sets the species of one of the client's Pokémon. Play payload
// cobblemon:species_update: UUID of the Pokémon, then the species id. A Pokémon not in the client's stores is left alone.
package com.cobblemon.mod.common.net.messages.client.pokemon.update;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class SpeciesUpdatePacket implements class_8710 {
    public static final class_9154<SpeciesUpdatePacket> ID = new class_9154<>(class_2960.method_60655("cobblemon", "species_update"));

    public static final class_9139<class_9129, SpeciesUpdatePacket> CODEC = class_9139.method_56437(
            (class_9129 buf, SpeciesUpdatePacket packet) -> {
                buf.method_10797(packet.pokemonId);
                buf.method_10812(packet.value.getResourceIdentifier());
            },
            buf -> {
                UUID id = buf.method_10790();
                Pokemon pokemon = CobblemonClient.INSTANCE.getStorage().findPokemon(id);
                return new SpeciesUpdatePacket(id, pokemon, PokemonSpecies.getByIdentifier(buf.method_10810()));
            });

    private final UUID pokemonId;
    private final Pokemon pokemon;
    private final Species value;

    public SpeciesUpdatePacket(Pokemon pokemon, Species value) {
        this(pokemon.getUuid(), pokemon, value);
    }

    private SpeciesUpdatePacket(UUID pokemonId, Pokemon pokemon, Species value) {
        this.pokemonId = pokemonId;
        this.pokemon = pokemon;
        this.value = value;
    }

    @Override
    public class_9154<SpeciesUpdatePacket> method_56479() {
        return ID;
    }

    /** What a received packet does: set the value on the Pokémon, when the client has it. */
    public void handle(class_310 client) {
        applyToPokemon();
    }

    public void applyToPokemon() {
        if (pokemon != null && value != null) set(pokemon, value);
    }

    public void set(Pokemon pokemon, Species value) {
        pokemon.setSpecies(value);
    }

    @Override
    public String toString() {
        return "SpeciesUpdatePacket[" + pokemonId + " -> " + value + "]";
    }
}
