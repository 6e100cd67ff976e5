package net.quarovo.apexintegration.mixins.features.claims;

import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.claims.Gizmo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands use and attack clicks to the claim gizmo first: a use it owns (a drag start, the inspect
 * nearby request) and an attack that cancels a drag do not reach the world.
 */
@Mixin(class_310.class)
public abstract class ClaimInputMixin {

    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void apexintegration$claimUse(CallbackInfo ci) {
        if (Gizmo.onUse()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void apexintegration$claimAttack(CallbackInfoReturnable<Boolean> cir) {
        if (Gizmo.onAttack()) {
            cir.setReturnValue(false);
        }
    }
}
