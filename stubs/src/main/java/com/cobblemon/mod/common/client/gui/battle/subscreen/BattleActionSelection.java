// Stand-in for Cobblemon's BattleActionSelection: the battle screen's panel for answering one action request.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

public class BattleActionSelection {
    private final BattleGUI battleGUI;
    private final SingleActionRequest request;

    public BattleActionSelection(BattleGUI battleGUI, SingleActionRequest request) {
        this.battleGUI = battleGUI;
        this.request = request;
    }

    public BattleGUI getBattleGUI() {
        return battleGUI;
    }

    public SingleActionRequest getRequest() {
        return request;
    }
}
