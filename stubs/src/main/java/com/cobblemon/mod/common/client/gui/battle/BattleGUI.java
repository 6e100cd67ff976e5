// Stand-in for Cobblemon's BattleGUI: the battle screen. It builds the panel for answering an action request and
// records the answers chosen.
package com.cobblemon.mod.common.client.gui.battle;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class BattleGUI extends class_437 {
    public BattleGUI() {
        super(class_2561.method_43471("cobblemon.ui.battle"));
    }

    /** The panel for a request: null once the request is answered. */
    public BattleActionSelection deriveRootActionSelection(ClientBattleActor actor, SingleActionRequest request) {
        return request.getResponse() != null ? null : new BattleActionSelection(this, request);
    }

    public void selectAction(SingleActionRequest request, ShowdownActionResponse response) {
        request.setResponse(response);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
