/*
 * Adds two hooks to class_465 that share one gate: field_2787 must be non-null, its method_7681
 * must hold, and the stack from method_17577().method_34255() must report method_7960. After
 * method_25394 draws, the gate lets ExoticTooltipPreview render that slot's item at the mouse. At
 * the start of method_25404, the gate lets a Control press open ExoticPreviewClient for the same
 * item.
 */
package net.quarovo.apexintegration.mixins.features.exoticpreview;

import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticPreviewClient;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticTooltipPreview;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class TooltipPreviewMixin {

    @Shadow protected class_1735 field_2787;

    @Shadow public abstract class_1703 method_17577();

    /**
     * TAIL runs this after the target has drawn everything else, so the preview sits on top.
     */
    @Inject(method = "method_25394", at = @At("TAIL"))
    private void apexintegration$renderTooltipPreview(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks,
                                                      CallbackInfo ci) {
        if (field_2787 != null && field_2787.method_7681()
                && method_17577().method_34255().method_7960()) {
            ExoticTooltipPreview.render(guiGraphics, field_2787.method_7677(), mouseX, mouseY);
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void apexintegration$openExoticPreview(int keyCode, int scanCode, int modifiers,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // Only left or right Control is handled; any other key returns at once and the original
        // method runs untouched.
        if (keyCode != GLFW.GLFW_KEY_LEFT_CONTROL && keyCode != GLFW.GLFW_KEY_RIGHT_CONTROL) return;
        if (field_2787 != null && field_2787.method_7681() && method_17577().method_34255().method_7960()) {
            // On a cancellable callback, setReturnValue also cancels the target. The key press is
            // therefore consumed only when openFor reports true; otherwise normal key handling
            // continues.
            if (ExoticPreviewClient.openFor(field_2787.method_7677())) cir.setReturnValue(true);
        }
    }
}
