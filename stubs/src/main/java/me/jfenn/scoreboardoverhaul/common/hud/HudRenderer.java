// Stand-in for Scoreboard Overhaul's HudRenderer: fades the scoreboard panel in and out and measures
// its rows. The stand-in's draw service has no drawing calls, so nothing is painted.
package me.jfenn.scoreboardoverhaul.common.hud;

import me.jfenn.scoreboardoverhaul.api.IDrawService;
import me.jfenn.scoreboardoverhaul.common.config.ScoreboardConfig;
import me.jfenn.scoreboardoverhaul.common.data.ScoreInfo;
import me.jfenn.scoreboardoverhaul.common.utils.LerpKt;

public class HudRenderer {
    private final ScoreboardConfig config;
    private final HudState state;
    private float hudVisibility;

    public HudRenderer(ScoreboardConfig config, HudState state) {
        this.config = config;
        this.state = state;
    }

    private int measureScoreWidth(IDrawService drawService, ScoreInfo score) {
        return drawService.getFont().getTextWidth(score.getName()) + drawService.getFont().getTextWidth(score.getScore());
    }

    public void drawHud(IDrawService drawService) {
        float target = state.getObjectiveInfo() == null ? 0f : 1f;
        hudVisibility = LerpKt.lerpNumber(hudVisibility, target, 0.25f);
        for (ScoreInfo score : state.getScores()) {
            measureScoreWidth(drawService, score);
        }
    }
}
