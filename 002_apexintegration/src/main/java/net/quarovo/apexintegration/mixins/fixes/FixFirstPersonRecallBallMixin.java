/*
 * Cancels FirstPersonRecallBallRenderer.render at its head on every call and returns false, so the
 * original body never runs.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.client.render.player.FirstPersonRecallBallRenderer;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FirstPersonRecallBallRenderer.class, remap = false)
public abstract class FixFirstPersonRecallBallMixin {
    @Inject(
            method = "render",
            at = @At("HEAD"),
            cancellable = true
    )
    private void apexintegration$hideFirstPersonRecallBall(class_4587 poseStack, class_4597 buffers, int packedLight, float partialTicks, CallbackInfoReturnable<Boolean> cir) {
        // The return value is set unconditionally, and none of the arguments is read, so every
        // caller gets false.
        cir.setReturnValue(false);
    }
}
