// Stand-in for Cobblemon's GrabbedStorageSlot: the Pokémon being carried with the mouse in the PC screen.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class GrabbedStorageSlot extends StorageSlot {
    private final Pokemon pokemon;

    public GrabbedStorageSlot(int x, int y, StorageWidget parent, Pokemon pokemon) {
        super(x, y, parent);
        this.pokemon = pokemon;
    }

    @Override
    public Pokemon getPokemon() {
        return pokemon;
    }
}
