package net.quarovo.apexintegration.mixins.features.cosmetics;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1657.class)
public abstract class MixinPlayerElytraCheck {
    /**
     * The glide check reads the chest item; shown bodywear over a real elytra counts as the
     * elytra.
     */
    @ModifyExpressionValue(method = "method_23668", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1657;method_6118(Lnet/minecraft/class_1304;)Lnet/minecraft/class_1799;"))
    private class_1799 apexintegration$realChestItem(class_1799 chestItem) {
        return CosmeticState.bypassBodywearForElytraCheck(chestItem);
    }
}
