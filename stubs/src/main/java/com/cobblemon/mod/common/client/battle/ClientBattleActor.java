// Stand-in for Cobblemon's ClientBattleActor: a battle participant with its active slots.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public final class ClientBattleActor {
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();

    public List<ActiveClientBattlePokemon> getActivePokemon() {
        return activePokemon;
    }
}
