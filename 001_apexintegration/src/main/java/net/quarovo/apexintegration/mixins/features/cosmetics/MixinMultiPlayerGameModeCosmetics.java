/*
 * While NetworkState reports online, cancels method_2909 and method_2915 of class_636 at their
 * start whenever CosmeticState.getType recognizes the stack, so those calls never proceed for a
 * cosmetic stack; other stacks, or offline play, pass through unchanged.
 */
package net.quarovo.apexintegration.mixins.features.cosmetics;

import net.minecraft.class_636;
import net.quarovo.apexintegration.models.state.NetworkState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_636.class)
public abstract class MixinMultiPlayerGameModeCosmetics {
    @Inject(method = "method_2909", at = @At("HEAD"), cancellable = true)
    private void apexintegration$keepCosmeticsFake(net.minecraft.class_1799 stack, int slot, CallbackInfo ci) {
        if (NetworkState.isOnline() && net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState.getType(stack) != null) {
            ci.cancel();
        }
    }

    /**
     * Same check as above, for the variant that takes no slot number.
     */
    @Inject(method = "method_2915", at = @At("HEAD"), cancellable = true)
    private void apexintegration$keepCosmeticsFakeDrop(net.minecraft.class_1799 stack, CallbackInfo ci) {
        if (NetworkState.isOnline() && net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState.getType(stack) != null) {
            ci.cancel();
        }
    }
}
