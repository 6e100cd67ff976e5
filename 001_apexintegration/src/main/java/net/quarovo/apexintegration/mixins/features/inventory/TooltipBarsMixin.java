/*
 * Replaces tooltip drawing in class_332 whenever TooltipBars.components returns a list for the
 * given lines. It adds any optional data entry, draws the list through the GuiGraphicsInvoker
 * accessor with class_8001.field_41687, and then cancels the original method. A null result lets
 * the original drawing run.
 */
package net.quarovo.apexintegration.mixins.features.inventory;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import net.minecraft.class_8001;
import net.quarovo.apexintegration.mixins.accessors.GuiGraphicsInvoker;
import net.quarovo.apexintegration.modules.inventory.TooltipBars;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces tooltip rendering with bar components when {@link TooltipBars} provides them.
 */
@Mixin(class_332.class)
public abstract class TooltipBarsMixin {

    @Inject(method = "method_51437(Lnet/minecraft/class_327;Ljava/util/List;Ljava/util/Optional;II)V",
            at = @At("HEAD"), cancellable = true)
    private void apexintegration$drawBars(class_327 font, List<class_2561> lines, Optional<class_5632> data,
                                          int mouseX, int mouseY, CallbackInfo ci) {
        List<class_5684> components = TooltipBars.components(lines);
        if (components == null) return;

        // The data entry goes at index 1, just below the first line, or at index 0 when the list
        // is empty. For lines [title, a, b] the order becomes title, data, a, b, so the returned
        // list must accept add.
        data.ifPresent(tooltip -> components.add(components.isEmpty() ? 0 : 1,
                class_5684.method_32663(tooltip)));

        ((GuiGraphicsInvoker) this).apexintegration$renderTooltipInternal(
                font, components, mouseX, mouseY, class_8001.field_41687);
        ci.cancel();
    }
}
