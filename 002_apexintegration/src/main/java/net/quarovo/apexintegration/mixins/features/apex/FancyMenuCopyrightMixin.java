package net.quarovo.apexintegration.mixins.features.apex;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "de/keksuccino/fancymenu/customization/element/elements/button/custombutton/ButtonElement", remap = false)
public abstract class FancyMenuCopyrightMixin {

    @Inject(method = "isCopyrightButton", at = @At("HEAD"), cancellable = true, require = 0)
    private void apexintegration$notCopyrightButton(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }
}
