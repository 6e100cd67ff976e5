// Stand-in for Scoreboard Overhaul's ObjectiveInfo: the shown objective's title.
package me.jfenn.scoreboardoverhaul.common.data;

import net.minecraft.class_2561;

public class ObjectiveInfo {
    private final class_2561 displayName;

    public ObjectiveInfo(class_2561 displayName) {
        this.displayName = displayName;
    }

    public class_2561 getDisplayName() {
        return displayName;
    }
}
