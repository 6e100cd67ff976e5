// Stand-in for Minecraft's ScoreboardObjective (intermediary class_266): a named objective with its
// display name, render type and number format.
package net.minecraft;

public class class_266 {
    private final class_269 scoreboard;
    private final String name;
    private final class_274 criterion;
    private class_2561 displayName;
    private class_274.class_275 renderType;
    private boolean displayAutoUpdate;
    private class_9022 numberFormat;

    public class_266(class_269 scoreboard, String name, class_274 criterion, class_2561 displayName,
                     class_274.class_275 renderType, boolean displayAutoUpdate, class_9022 numberFormat) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criterion = criterion;
        this.displayName = displayName;
        this.renderType = renderType;
        this.displayAutoUpdate = displayAutoUpdate;
        this.numberFormat = numberFormat;
    }

    public class_269 method_1117() {
        return scoreboard;
    }

    public String method_1113() {
        return name;
    }

    public class_2561 method_1114() {
        return displayName;
    }

    public class_9022 method_55380(class_9022 fallback) {
        return numberFormat != null ? numberFormat : fallback;
    }

    @Override
    public String toString() {
        return "Objective[" + name + "]";
    }
}
