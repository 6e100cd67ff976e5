// Stand-in for Cobblemon's FormUpdatePacket: the server sets the form of one of the client's Pokémon. Play payload
// cobblemon:form_update: UUID of the Pokémon, then the form name (string; the standard one is "Normal"). A Pokémon not in the client's stores is left alone.
package com.cobblemon.mod.common.net.messages.client.pokemon.update;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class FormUpdatePacket implements class_8710 {
    public static final class_9154<FormUpdatePacket> ID = new class_9154<>(class_2960.method_60655("cobblemon", "form_update"));

    public static final class_9139<class_9129, FormUpdatePacket> CODEC = class_9139.method_56437(
            (class_9129 buf, FormUpdatePacket packet) -> {
                buf.method_10797(packet.pokemonId);
                buf.method_10814(packet.value.getName());
            },
            buf -> {
                UUID id = buf.method_10790();
                Pokemon pokemon = CobblemonClient.INSTANCE.getStorage().findPokemon(id);
                String name = buf.method_19772();
                FormData form = null;
                if (pokemon != null) {
                    FormData standard = pokemon.getSpecies().getStandardForm();
                    if (standard.getName().equalsIgnoreCase(name)) form = standard;
                    for (FormData each : pokemon.getSpecies().getForms()) {
                        if (each.getName().equalsIgnoreCase(name)) form = each;
                    }
                }
                return new FormUpdatePacket(id, pokemon, form);
            });

    private final UUID pokemonId;
    private final Pokemon pokemon;
    private final FormData value;

    public FormUpdatePacket(Pokemon pokemon, FormData value) {
        this(pokemon.getUuid(), pokemon, value);
    }

    private FormUpdatePacket(UUID pokemonId, Pokemon pokemon, FormData value) {
        this.pokemonId = pokemonId;
        this.pokemon = pokemon;
        this.value = value;
    }

    @Override
    public class_9154<FormUpdatePacket> method_56479() {
        return ID;
    }

    /** What a received packet does: set the value on the Pokémon, when the client has it. */
    public void handle(class_310 client) {
        applyToPokemon();
    }

    public void applyToPokemon() {
        if (pokemon != null && value != null) set(pokemon, value);
    }

    public void set(Pokemon pokemon, FormData value) {
        pokemon.setForm(value);
    }

    @Override
    public String toString() {
        return "FormUpdatePacket[" + pokemonId + " -> " + value + "]";
    }
}
