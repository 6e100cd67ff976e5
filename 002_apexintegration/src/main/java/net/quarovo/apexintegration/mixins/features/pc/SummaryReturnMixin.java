/*
 * Lets PcSummaryShortcut swap the screen being opened through class_310.method_1507. It receives
 * the current field_1755 and the requested screen, and a non-null result is opened instead.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.quarovo.apexintegration.modules.pc.PcSummaryShortcut;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class SummaryReturnMixin {

    @Shadow
    public class_437 field_1755;

    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
    private void apexintegration$returnToPc(class_437 next, CallbackInfo ci) {
        class_437 replacement = PcSummaryShortcut.intercept(field_1755, next);
        if (replacement == null) return;
        // The original call is cancelled and method_1507 is called again with the replacement.
        // That call passes through this hook again, so intercept must return null for it to end.
        ci.cancel();
        ((class_310) (Object) this).method_1507(replacement);
    }
}
