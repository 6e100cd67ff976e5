// Stand-in for Cobblemon's ActiveClientBattlePokemon: one active battle slot and the Pokémon in it, if any.
package com.cobblemon.mod.common.client.battle;

public final class ActiveClientBattlePokemon {
    private final ClientBattlePokemon battlePokemon;

    public ActiveClientBattlePokemon(ClientBattlePokemon battlePokemon) {
        this.battlePokemon = battlePokemon;
    }

    /** Null for an empty slot. */
    public ClientBattlePokemon getBattlePokemon() {
        return battlePokemon;
    }
}
