package net.quarovo.apexintegration.mixins.features.nameplates;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_922;
import net.quarovo.apexintegration.modules.nameplates.NameplateManager;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.Utils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_922.class)
public abstract class MixinLivingEntityRenderer {
    /**
     * The game never names the own player. With the option on, the own custom nameplate is shown
     * anyway, unless names are hidden.
     */
    @Inject(method = "method_4055", at = @At("RETURN"), cancellable = true)
    private void apexintegration$showOwnNametag(class_1309 entity, CallbackInfoReturnable<Boolean> cir) {
        if (UserOptions.getMisc().showOwnNametag() && class_310.method_1498() && Utils.isSelf(entity)
                && NameplateManager.get(entity.method_5628()).isPresent()) {
            cir.setReturnValue(true);
        }
    }
}
