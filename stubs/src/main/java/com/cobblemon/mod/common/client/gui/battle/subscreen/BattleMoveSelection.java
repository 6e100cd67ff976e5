// Stand-in for Cobblemon's BattleMoveSelection: the battle panel of move tiles. Clicking a selectable tile answers
// the request with that tile's response.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;

import java.util.ArrayList;
import java.util.List;

public class BattleMoveSelection extends BattleActionSelection {
    private final List<MoveTile> moveTiles = new ArrayList<>();

    public BattleMoveSelection(BattleGUI battleGUI, SingleActionRequest request) {
        super(battleGUI, request);
    }

    public List<MoveTile> getMoveTiles() {
        return moveTiles;
    }

    public boolean mousePrimaryClicked(double mouseX, double mouseY) {
        for (MoveTile tile : moveTiles) {
            if (tile.isHovered(mouseX, mouseY) && tile.getSelectable()) {
                getBattleGUI().selectAction(getRequest(), tile.getResponse());
                return true;
            }
        }
        return false;
    }

    /** One move's tile: where it is, whether it can be picked and the answer picking it gives. */
    public static final class MoveTile {
        private final double x;
        private final double y;
        private final double width;
        private final double height;
        private final boolean selectable;
        private final ShowdownActionResponse response;

        public MoveTile(double x, double y, double width, double height, boolean selectable, ShowdownActionResponse response) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.selectable = selectable;
            this.response = response;
        }

        public boolean isHovered(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }

        public boolean getSelectable() {
            return selectable;
        }

        public ShowdownActionResponse getResponse() {
            return response;
        }
    }
}
