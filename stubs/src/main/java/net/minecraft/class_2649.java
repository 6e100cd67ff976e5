// Stand-in for Minecraft's InventoryS2CPacket (intermediary class_2649): every slot of a menu at once.
package net.minecraft;

import java.util.List;

public class class_2649 {
    private final int syncId;
    private final List<class_1799> contents;
    private final class_1799 cursorStack;

    /**
     * The revision is ignored here; Minecraft's packet keeps it.
     */
    public class_2649(int syncId, int revision, List<class_1799> contents, class_1799 cursorStack) {
        this.syncId = syncId;
        this.contents = List.copyOf(contents);
        this.cursorStack = cursorStack;
    }

    public int method_11440() {
        return syncId;
    }

    public List<class_1799> method_11441() {
        return contents;
    }

    public class_1799 cursorStack() {
        return cursorStack;
    }
}
