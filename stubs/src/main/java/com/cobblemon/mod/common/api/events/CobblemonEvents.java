// Stand-in for Cobblemon's CobblemonEvents: the event the mod subscribes to.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.cobblemon.mod.common.api.reactive.SimpleObservable;

public final class CobblemonEvents {
    /** Emitted when the interaction wheel for one of the player's Pokémon is being built. */
    public static final SimpleObservable<PokemonInteractionGUICreationEvent> POKEMON_INTERACTION_GUI_CREATION =
            new SimpleObservable<>();

    private CobblemonEvents() {
    }
}
