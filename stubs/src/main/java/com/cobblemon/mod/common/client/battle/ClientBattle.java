// Stand-in for Cobblemon's ClientBattle: the battle the client is in, with the action requests still to answer.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public final class ClientBattle {
    private final List<SingleActionRequest> pendingActionRequests = new ArrayList<>();

    public List<SingleActionRequest> getPendingActionRequests() {
        return pendingActionRequests;
    }
}
