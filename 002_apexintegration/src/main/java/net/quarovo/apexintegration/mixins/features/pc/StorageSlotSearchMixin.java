/*
 * Lets PcSearch decide whether a storage slot can be clicked; a non-null answer replaces the
 * slot's own clickable result.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;

import net.quarovo.apexintegration.modules.pc.PcSearch;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StorageSlot.class, remap = false)
public abstract class StorageSlotSearchMixin {

    @Shadow
    @Final
    private StorageWidget parent;

    @Inject(method = "clickable", at = @At("HEAD"), cancellable = true)
    private void apexintegration$searchClickable(CallbackInfoReturnable<Boolean> cir) {
        // The Boolean is boxed so that null can mean no override, leaving the original clickable
        // body to run.
        Boolean clickable = PcSearch.clickable(parent, (StorageSlot) (Object) this);
        if (clickable != null) cir.setReturnValue(clickable);
    }
}
