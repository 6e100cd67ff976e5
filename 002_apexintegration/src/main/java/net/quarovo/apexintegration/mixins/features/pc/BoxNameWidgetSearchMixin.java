/*
 * Lets PcSearch rewrite the box name label. Each time method_48579 stores its local label,
 * PcSearch.label is called with this widget's StorageWidget and the stored value, and its return
 * value replaces the label for the rest of that method.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;

import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.pc.PcSearch;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(BoxNameWidget.class)
@SuppressWarnings("MixinAnnotationTarget")
public abstract class BoxNameWidgetSearchMixin {

    @Shadow(remap = false)
    @Final
    private StorageWidget storageWidget;

    @ModifyVariable(method = "method_48579", at = @At("STORE"), name = "label")
    private class_5250 apexintegration$searchPage(class_5250 label) {
        return PcSearch.label(storageWidget, label);
    }
}
