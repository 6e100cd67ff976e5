// Stand-in for Cobblemon's ShowdownSide: the player's side of a battle request, with its Pokémon.
package com.cobblemon.mod.common.battles;

import java.util.List;

public final class ShowdownSide {
    private final List<ShowdownPokemon> pokemon;

    public ShowdownSide(List<ShowdownPokemon> pokemon) {
        this.pokemon = List.copyOf(pokemon);
    }

    public List<ShowdownPokemon> getPokemon() {
        return pokemon;
    }
}
