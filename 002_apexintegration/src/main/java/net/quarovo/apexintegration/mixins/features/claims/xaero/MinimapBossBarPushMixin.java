/*
 * Stops the minimap from being pushed aside by the boss health bar.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.common.IXaeroMinimap;
import xaero.hud.pushbox.BuiltInPushBoxes;
import xaero.hud.pushbox.boss.IBossHealthPushBox;

@Mixin(value = BuiltInPushBoxes.class, remap = false)
public abstract class MinimapBossBarPushMixin {

    /**
     * Setting the return value at HEAD cancels the original, so every call returns null and the
     * built-in boss health push box is never produced, whatever the minimap argument is.
     */
    @Inject(method = "getBossHealthPushBox", at = @At("HEAD"), cancellable = true)
    private static void apexintegration$noBossBarPush(IXaeroMinimap minimap, CallbackInfoReturnable<IBossHealthPushBox> cir) {
        cir.setReturnValue(null);
    }
}
