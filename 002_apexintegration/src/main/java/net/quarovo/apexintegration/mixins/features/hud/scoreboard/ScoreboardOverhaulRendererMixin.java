/*
 * Lets ScoreboardHud move and rescale the scoreboard panel that HudRenderer draws. At the head of
 * drawHud it works out the panel's unscaled width, height and position from the config and
 * HudState. It converts that box to screen pixels and passes it to ScoreboardHud.place. A null
 * result cancels the draw; otherwise a translate-and-scale matrix is pushed and
 * apexintegration$pushed records that. The RETURN hook pops the matrix only when that flag is set,
 * so each push is matched by one pop. While ScoreboardHud reports the panel as placed, every
 * lerpNumber call inside drawHud returns its target at once.
 */
package net.quarovo.apexintegration.mixins.features.hud.scoreboard;

import me.jfenn.scoreboardoverhaul.api.IDrawService;
import me.jfenn.scoreboardoverhaul.common.config.Rect;
import me.jfenn.scoreboardoverhaul.common.config.ScoreboardConfig;
import me.jfenn.scoreboardoverhaul.common.data.ObjectiveInfo;
import me.jfenn.scoreboardoverhaul.common.data.ScoreInfo;
import me.jfenn.scoreboardoverhaul.common.hud.HudRenderer;
import me.jfenn.scoreboardoverhaul.common.hud.HudState;
import me.jfenn.scoreboardoverhaul.common.utils.LerpKt;

import net.minecraft.class_3532;
import net.quarovo.apexintegration.modules.hud.HudLayout;
import net.quarovo.apexintegration.modules.hud.ScoreboardHud;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HudRenderer.class, remap = false)
@SuppressWarnings("MixinAnnotationTarget")
public abstract class ScoreboardOverhaulRendererMixin {

    @Shadow
    @Final
    private ScoreboardConfig config;

    @Shadow
    @Final
    private HudState state;

    @Shadow
    private float hudVisibility;

    @Shadow
    private int measureScoreWidth(IDrawService drawService, ScoreInfo score) { throw new AssertionError(); }

    /**
     * True only between a successful push in apexintegration$place and the pop in
     * apexintegration$restore; any frame that returns early or cancels leaves it false, so no pop
     * happens.
     */
    @Unique
    private boolean apexintegration$pushed;

    @Inject(method = "drawHud", at = @At("HEAD"), cancellable = true)
    private void apexintegration$place(IDrawService drawService, CallbackInfo ci) {
        // Called before any early return, so ScoreboardHud sees every drawHud call, including
        // frames that draw nothing.
        ScoreboardHud.INSTANCE.overhaulFrame();
        // Reset each frame so a flag left set by an earlier call can never cause a pop without a
        // push.
        apexintegration$pushed = false;
        // In layout editing the panel is forced fully visible, so the 0.01 visibility check below
        // cannot skip it.
        if (HudLayout.editing()) hudVisibility = 1f;
        ObjectiveInfo objective = state.getObjectiveInfo();
        // With no objective or near-zero visibility the original drawHud runs unchanged and no
        // matrix is pushed.
        if (objective == null || hudVisibility < 0.01f) return;
        float scale = config.getScaleFloat();
        int screenW = drawService.getWindow().getScaledWindowWidth();
        int screenH = drawService.getWindow().getScaledWindowHeight();
        // Dividing by the scale gives the window in the panel's unscaled units; for example, a
        // 480-pixel screen at scale 2 is 240 units wide.
        float windowW = screenW / scale;
        float windowH = screenH / scale;
        // Recompute the panel's natural geometry before it is drawn
        Rect titlePadding = state.getFrameResource().getTitle().getPadding();
        Rect scorePadding = state.getFrameResource().getFrame().getPadding();
        int titleWidth = drawService.getFont().getTextWidth(objective.getDisplayName()) + titlePadding.getLeft() + titlePadding.getRight();
        // -1 marks an empty score list, and in that case it is replaced by the title width.
        int scoreWidthMax = -1;
        for (ScoreInfo score : state.getScores()) {
            scoreWidthMax = Math.max(scoreWidthMax, measureScoreWidth(drawService, score));
        }
        if (scoreWidthMax < 0) scoreWidthMax = titleWidth;
        // The width is the padding plus the larger of the title and the score column. When the
        // panel is collapsed with truncation on, the column is capped at maxWidth; otherwise it is
        // raised to at least minWidth. For example, padding 2+2, title 50, scores 80 and minWidth
        // 60 give 4 + max(50, 80) = 84.
        int hudWidth = scorePadding.getLeft() + scorePadding.getRight() + Math.max(titleWidth, !state.isExpanded() && config.getTruncateScoreNames()
                ? Math.min(config.getMaxWidth(), scoreWidthMax)
                : Math.max(config.getMinWidth(), scoreWidthMax));
        // Each score row takes 11 units, plus the vertical padding and 8; for example, 5 scores
        // with padding 2+2 give 55 + 4 + 8 = 67.
        int hudHeight = state.getScores().size() * 11 + scorePadding.getTop() + scorePadding.getBottom() + 8;
        // positionX is a percentage of the window, and the panel is centred on that point using
        // integer halving of the width. The result goes to class_3532.method_15363 with bounds
        // taken from the frame padding.
        int hudX = Math.round(class_3532.method_15363(config.getPositionX() / 100f * windowW - hudWidth / 2,
                scorePadding.getLeft(), windowW - hudWidth - scorePadding.getRight()));
        // hudY is truncated by a cast rather than rounded, and its lower bound adds 12 units above
        // the top padding.
        int hudY = (int) class_3532.method_15363(config.getPositionY() / 100f * windowH - hudHeight / 2,
                scorePadding.getTop() + 12, windowH - hudHeight - scorePadding.getBottom());
        // The title sits above the frame by half the font height plus its top padding
        int overhang = drawService.getFont().getTextHeight() / 2 + titlePadding.getTop();
        // ScoreboardHud receives the box in screen pixels: each unscaled value is multiplied by
        // scale, and the top is raised by the overhang so the title is included. The returned
        // array is then used as the x offset, the y offset and one uniform scale.
        float[] place = ScoreboardHud.INSTANCE.place(Math.round(hudX * scale), Math.round((hudY - overhang) * scale),
                Math.round(hudWidth * scale), Math.round((hudHeight + overhang) * scale), screenW, screenH);
        // A null placement cancels drawHud, so nothing is drawn this frame and no matrix is
        // pushed.
        if (place == null) {
            ci.cancel();
            return;
        }
        drawService.getMatrices().push();
        drawService.getMatrices().translate(place[0], place[1], 0f);
        drawService.getMatrices().scale(place[2], place[2], 1f);
        // Set only after the push, so apexintegration$restore pops exactly the matrix pushed here.
        apexintegration$pushed = true;
    }

    @Inject(method = "drawHud", at = @At("RETURN"))
    private void apexintegration$restore(IDrawService drawService, CallbackInfo ci) {
        // Frames that exited early pushed nothing, so popping here would remove a matrix this hook
        // does not own.
        if (!apexintegration$pushed) return;
        apexintegration$pushed = false;
        drawService.getMatrices().pop();
    }

    // While placed, skip the interpolation and jump straight to the target value
    @Redirect(method = "drawHud", at = @At(value = "INVOKE", target = "Lme/jfenn/scoreboardoverhaul/common/utils/LerpKt;lerpNumber(Ljava/lang/Number;Ljava/lang/Number;F)F"))
    private float apexintegration$slide(Number from, Number to, float progress) {
        return ScoreboardHud.INSTANCE.placed() ? to.floatValue() : LerpKt.lerpNumber(from, to, progress);
    }
}
