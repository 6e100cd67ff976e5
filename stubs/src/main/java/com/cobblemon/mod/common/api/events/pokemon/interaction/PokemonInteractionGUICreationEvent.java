// Stand-in for Cobblemon's PokemonInteractionGUICreationEvent: lets subscribers add options to the interaction
// wheel of one of the player's Pokémon before it opens.
package com.cobblemon.mod.common.api.events.pokemon.interaction;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public final class PokemonInteractionGUICreationEvent {
    private final UUID pokemonID;
    private final Map<Orientation, InteractWheelOption> options;

    public PokemonInteractionGUICreationEvent(UUID pokemonID, Map<Orientation, InteractWheelOption> options) {
        this.pokemonID = pokemonID;
        this.options = new EnumMap<>(Orientation.class);
        this.options.putAll(options);
    }

    /** The entity UUID of the Pokémon whose wheel this is. */
    public UUID getPokemonID() {
        return pokemonID;
    }

    public Map<Orientation, InteractWheelOption> getOptions() {
        return Collections.unmodifiableMap(options);
    }

    /** Puts the option in the first free place of the wheel; does nothing when the wheel is full. */
    public void addFillingOption(InteractWheelOption option) {
        for (Orientation orientation : Orientation.values()) {
            if (!options.containsKey(orientation)) {
                options.put(orientation, option);
                return;
            }
        }
    }
}
