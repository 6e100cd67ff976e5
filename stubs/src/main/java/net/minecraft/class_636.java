// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): the player's actions
// on menus. There is no server: each action is handed to the connection's outgoing sink as a line.
package net.minecraft;

public class class_636 {
    private final class_310 client;
    private final class_634 networkHandler;
    private class_1934 gameMode = class_1934.field_9215;

    public class_636(class_310 client, class_634 networkHandler) {
        this.client = client;
        this.networkHandler = networkHandler;
    }

    public void method_2907(class_1934 gameMode) {
        this.gameMode = gameMode;
    }

    public boolean method_2914() {
        return gameMode == class_1934.field_9220;
    }

    /** A click on a menu slot: sent as "sent click_slot SYNC SLOT BUTTON ACTION". */
    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        class_634.OUTGOING.accept("sent click_slot " + syncId + " " + slotId + " " + button + " " + actionType);
    }

    public void method_2909(class_1799 stack, int slotId) {
        if (method_2914()) {
            class_634.OUTGOING.accept("sent creative_slot " + slotId + " " + stack);
        }
    }

    public void method_2915(class_1799 stack) {
        if (method_2914() && !stack.method_7960()) {
            class_634.OUTGOING.accept("sent creative_drop " + stack);
        }
    }
}
