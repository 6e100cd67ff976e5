// Stand-in for Scoreboard Overhaul's HudState: the objective and rows being shown.
package me.jfenn.scoreboardoverhaul.common.hud;

import java.util.ArrayList;
import java.util.List;

import me.jfenn.scoreboardoverhaul.common.config.Rect;
import me.jfenn.scoreboardoverhaul.common.data.ObjectiveInfo;
import me.jfenn.scoreboardoverhaul.common.data.ScoreInfo;

public class HudState {
    private ObjectiveInfo objectiveInfo;
    private final List<ScoreInfo> scores = new ArrayList<>();
    private boolean expanded;
    private final FrameResource frameResource = new FrameResource(
            new FrameResource.Part(new Rect(0, 0, 0, 0)), new FrameResource.Part(new Rect(0, 0, 0, 0)));

    public ObjectiveInfo getObjectiveInfo() {
        return objectiveInfo;
    }

    public List<ScoreInfo> getScores() {
        return scores;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public FrameResource getFrameResource() {
        return frameResource;
    }
}
