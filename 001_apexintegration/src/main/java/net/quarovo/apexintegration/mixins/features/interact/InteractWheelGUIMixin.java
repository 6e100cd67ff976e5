/*
 * Adds tooltips to Cobblemon's interaction wheel. After each addButton call, the option is passed
 * to InteractWheelOptions.tooltip, and any non-null result is set on the newest button.
 */
package net.quarovo.apexintegration.mixins.features.interact;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelButton;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;

import java.util.List;

import net.minecraft.class_7919;
import net.quarovo.apexintegration.modules.interact.InteractWheelOptions;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap = false keeps addButton and buttons as literal member names instead of mapping them.
 */
@Mixin(value = InteractWheelGUI.class, remap = false)
public abstract class InteractWheelGUIMixin {

    @Shadow
    @Final
    private List<InteractWheelButton> buttons;

    @Inject(method = "addButton", at = @At("TAIL"))
    private void apexintegration$setTooltip(Orientation orientation, InteractWheelOption option, CallbackInfo ci) {
        final class_7919 tooltip = InteractWheelOptions.tooltip(option);
        if (tooltip != null) {
            // Runs after addButton completes and treats the last entry of buttons as the one for
            // this option; a null tooltip leaves the button as it is.
            this.buttons.getLast().method_47400(tooltip);
        }
    }
}
