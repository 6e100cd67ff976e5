/*
 * At the start of a primary click in BattleMoveSelection, checks whether the cursor is over a move
 * tile that is not selectable and, if so, returns true at once, so the original click handling
 * does not run for it.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleMoveSelection.class, remap = false)
public abstract class FixDisabledMoveClickMixin {
    @Shadow
    public abstract List<BattleMoveSelection.MoveTile> getMoveTiles();

    @Inject(
            method = "mousePrimaryClicked",
            at = @At("HEAD"),
            cancellable = true
    )
    private void apexintegration$ignoreDisabledMove(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        for (BattleMoveSelection.MoveTile tile : this.getMoveTiles()) {
            // The first hovered unselectable tile ends the check; a hovered selectable tile, or no
            // hovered tile, lets the original method run as usual.
            if (tile.isHovered(mouseX, mouseY) && !tile.getSelectable()) {
                cir.setReturnValue(true);
                return;
            }
        }
    }
}
