package net.quarovo.apexintegration.mixins.features.cosmetics;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_1799;
import net.minecraft.class_759;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_759.class)
public abstract class MixinItemInHandRenderer {
    /**
     * The offhand item drawn in first person is taken each tick; a held cosmetic is swapped back
     * to the real offhand unless the server shows it in first person.
     */
    @ModifyExpressionValue(method = "method_3220", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_6079()Lnet/minecraft/class_1799;"))
    private class_1799 apexintegration$firstPersonOffhand(class_1799 offhand) {
        return CosmeticState.firstPersonOffhand(offhand);
    }
}
