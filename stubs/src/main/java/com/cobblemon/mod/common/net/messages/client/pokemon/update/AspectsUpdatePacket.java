// Stand-in for Cobblemon's AspectsUpdatePacket: the server sets the forced aspects of one of the client's Pokémon. Play payload
// cobblemon:aspects_update: UUID of the Pokémon, then var-int count and the aspect strings. A Pokémon not in the client's stores is left alone.
package com.cobblemon.mod.common.net.messages.client.pokemon.update;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class AspectsUpdatePacket implements class_8710 {
    public static final class_9154<AspectsUpdatePacket> ID = new class_9154<>(class_2960.method_60655("cobblemon", "aspects_update"));

    public static final class_9139<class_9129, AspectsUpdatePacket> CODEC = class_9139.method_56437(
            (class_9129 buf, AspectsUpdatePacket packet) -> {
                buf.method_10797(packet.pokemonId);
                buf.method_10804(packet.value.size());
                for (String aspect : packet.value) buf.method_10814(aspect);
            },
            buf -> {
                UUID id = buf.method_10790();
                Pokemon pokemon = CobblemonClient.INSTANCE.getStorage().findPokemon(id);
                int count = buf.method_10816();
                Set<String> aspects = new LinkedHashSet<>();
                for (int i = 0; i < count; i++) aspects.add(buf.method_19772());
                return new AspectsUpdatePacket(id, pokemon, aspects);
            });

    private final UUID pokemonId;
    private final Pokemon pokemon;
    private final Set<String> value;

    public AspectsUpdatePacket(Pokemon pokemon, Set<String> value) {
        this(pokemon.getUuid(), pokemon, value);
    }

    private AspectsUpdatePacket(UUID pokemonId, Pokemon pokemon, Set<String> value) {
        this.pokemonId = pokemonId;
        this.pokemon = pokemon;
        this.value = value == null ? null : Set.copyOf(value);
    }

    @Override
    public class_9154<AspectsUpdatePacket> method_56479() {
        return ID;
    }

    /** What a received packet does: set the value on the Pokémon, when the client has it. */
    public void handle(class_310 client) {
        applyToPokemon();
    }

    public void applyToPokemon() {
        if (pokemon != null && value != null) set(pokemon, value);
    }

    public void set(Pokemon pokemon, Set<String> value) {
        pokemon.setForcedAspects(value);
    }

    @Override
    public String toString() {
        return "AspectsUpdatePacket[" + pokemonId + " -> " + value + "]";
    }
}
