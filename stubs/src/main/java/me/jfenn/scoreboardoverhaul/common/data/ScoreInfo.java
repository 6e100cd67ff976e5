// Stand-in for Scoreboard Overhaul's ScoreInfo: one row (name and score text).
package me.jfenn.scoreboardoverhaul.common.data;

import net.minecraft.class_2561;

public class ScoreInfo {
    private final class_2561 name;
    private final class_2561 score;

    public ScoreInfo(class_2561 name, class_2561 score) {
        this.name = name;
        this.score = score;
    }

    public class_2561 getName() {
        return name;
    }

    public class_2561 getScore() {
        return score;
    }
}
