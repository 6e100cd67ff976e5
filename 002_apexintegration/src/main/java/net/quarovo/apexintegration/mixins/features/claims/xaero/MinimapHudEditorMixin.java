/*
 * Keeps the minimap visible while the HUD layout editor is open.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import net.quarovo.apexintegration.modules.hud.HudLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.module.MinimapSession;

@Mixin(value = MinimapSession.class, remap = false)
public abstract class MinimapHudEditorMixin {

    /**
     * Only overrides the answer while HudLayout.editing() is true; at any other time the minimap's
     * own setting for hiding under screens decides.
     */
    @Inject(method = "getHideMinimapUnderScreen", at = @At("HEAD"), cancellable = true)
    private void apexintegration$showUnderHudEditor(CallbackInfoReturnable<Boolean> cir) {
        if (HudLayout.editing())
            cir.setReturnValue(false);
    }
}
