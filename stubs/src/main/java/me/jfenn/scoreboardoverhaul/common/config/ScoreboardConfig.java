// Stand-in for Scoreboard Overhaul's ScoreboardConfig: scale, width limits and position (percent of
// the window) of the scoreboard panel.
package me.jfenn.scoreboardoverhaul.common.config;

public class ScoreboardConfig {
    private float scale = 1f;
    private boolean truncateScoreNames = true;
    private int minWidth;
    private int maxWidth;
    private float positionX;
    private float positionY;

    public float getScaleFloat() {
        return scale;
    }

    public boolean getTruncateScoreNames() {
        return truncateScoreNames;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }
}
