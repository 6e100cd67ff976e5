// Stand-in for Cobblemon's SentOutState: the Pokémon is out in the world as an entity.
package com.cobblemon.mod.common.pokemon.activestate;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

public final class SentOutState extends PokemonState {
    private final PokemonEntity entity;

    public SentOutState(PokemonEntity entity) {
        this.entity = entity;
    }

    /** Null once the entity is gone. */
    public PokemonEntity getEntity() {
        return entity == null || entity.method_31481() ? null : entity;
    }
}
