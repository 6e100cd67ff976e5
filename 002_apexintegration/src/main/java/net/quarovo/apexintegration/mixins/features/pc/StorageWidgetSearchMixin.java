/*
 * Connects StorageWidget.setBox to PcSearch. Before the body runs, the requested box index is
 * replaced by PcSearch.page; after it finishes, PcSearch.keepLastBox is called with the widget.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.client.gui.pc.StorageWidget;

import net.quarovo.apexintegration.modules.pc.PcSearch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = StorageWidget.class, remap = false)
public abstract class StorageWidgetSearchMixin {

    @ModifyVariable(method = "setBox", at = @At("HEAD"), argsOnly = true)
    private int apexintegration$resultsPage(int box) {
        return PcSearch.page((StorageWidget) (Object) this, box);
    }

    @Inject(method = "setBox", at = @At("TAIL"))
    private void apexintegration$keepLastBox(int box, CallbackInfo ci) {
        PcSearch.keepLastBox((StorageWidget) (Object) this);
    }
}
