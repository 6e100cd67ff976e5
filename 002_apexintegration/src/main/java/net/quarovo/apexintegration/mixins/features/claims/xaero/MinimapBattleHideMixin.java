/*
 * Hides the minimap while a Cobblemon battle is in progress by forcing its module session to
 * report itself inactive.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import com.cobblemon.mod.common.client.CobblemonClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.module.ModuleSession;

@Mixin(value = ModuleSession.class, remap = false)
public abstract class MinimapBattleHideMixin {

    @Inject(method = "isActive", at = @At("HEAD"), cancellable = true)
    private void apexintegration$hideInBattle(CallbackInfoReturnable<Boolean> cir) {
        // ModuleSession is shared by every HUD module, so the instanceof check limits this to the
        // minimap. Other sessions, and the minimap outside battle, fall through to the original
        // isActive.
        if (((Object) this instanceof MinimapSession) && CobblemonClient.INSTANCE.getBattle() != null) {
            cir.setReturnValue(false);
        }
    }
}
