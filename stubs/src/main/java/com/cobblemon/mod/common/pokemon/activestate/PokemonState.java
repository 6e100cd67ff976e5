// Stand-in for Cobblemon's PokemonState: where a party Pokémon currently is (in the ball, sent out, ...).
package com.cobblemon.mod.common.pokemon.activestate;

public abstract class PokemonState {
}
