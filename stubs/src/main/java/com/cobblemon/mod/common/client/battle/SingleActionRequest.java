// Stand-in for Cobblemon's SingleActionRequest: what one active slot must decide this turn, and the answer once
// chosen.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownSide;

public final class SingleActionRequest {
    private final ActiveClientBattlePokemon activePokemon;
    private final boolean forceSwitch;
    private final ShowdownSide side;
    private ShowdownActionResponse response;

    public SingleActionRequest(ActiveClientBattlePokemon activePokemon, boolean forceSwitch, ShowdownSide side) {
        this.activePokemon = activePokemon;
        this.forceSwitch = forceSwitch;
        this.side = side;
    }

    public ActiveClientBattlePokemon getActivePokemon() {
        return activePokemon;
    }

    public boolean getForceSwitch() {
        return forceSwitch;
    }

    /** Null when the request carries no side data. */
    public ShowdownSide getSide() {
        return side;
    }

    /** Null until answered. */
    public ShowdownActionResponse getResponse() {
        return response;
    }

    public void setResponse(ShowdownActionResponse response) {
        this.response = response;
    }
}
