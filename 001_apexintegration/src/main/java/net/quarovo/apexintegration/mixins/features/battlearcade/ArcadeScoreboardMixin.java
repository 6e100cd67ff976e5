/*
 * Can make method_1189 on class_269 return null before its body runs. This applies to any
 * class_8646 slot except field_45156 and field_45158, and only while the open screen in field_1755
 * is a BattleArcadeScreen and field_1687 is non-null. Only the class_269 instance that
 * field_1687.method_8428() returns is affected, and every other case falls through to the original
 * method.
 */
package net.quarovo.apexintegration.mixins.features.battlearcade;

import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_8646;
import net.quarovo.apexintegration.modules.battlearcade.BattleArcadeScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_269.class)
public abstract class ArcadeScoreboardMixin
{
    @Inject(method = "method_1189", at = @At("HEAD"), cancellable = true)
    private void apexintegration$hideSidebarDuringRoulette(class_8646 slot, CallbackInfoReturnable<class_266> cir)
    {
        if (slot == class_8646.field_45156 || slot == class_8646.field_45158)
        {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        // The null check on field_1687 guards the method_8428 call below.
        if (!(minecraft.field_1755 instanceof BattleArcadeScreen) || minecraft.field_1687 == null)
        {
            return;
        }

        if ((Object)this == minecraft.field_1687.method_8428())
        {
            cir.setReturnValue(null);
        }
    }
}
