// Stand-in for Minecraft's ScreenHandlerSlotUpdateS2CPacket (intermediary class_2653): one slot's new
// stack (sync id -1 is the cursor, -2 the player inventory directly).
package net.minecraft;

public class class_2653 {
    private final int syncId;
    private final int slot;
    private final class_1799 stack;

    public class_2653(int syncId, int revision, int slot, class_1799 stack) {
        this.syncId = syncId;
        this.slot = slot;
        this.stack = stack;
    }

    public int method_11452() {
        return syncId;
    }

    public int method_11450() {
        return slot;
    }

    public class_1799 method_11449() {
        return stack;
    }
}
