// Stand-in for Cobblemon's ClientBattlePokemon: a Pokémon in a battle, known to the client by UUID.
package com.cobblemon.mod.common.client.battle;

import java.util.UUID;

public final class ClientBattlePokemon {
    private final UUID uuid;

    public ClientBattlePokemon(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
