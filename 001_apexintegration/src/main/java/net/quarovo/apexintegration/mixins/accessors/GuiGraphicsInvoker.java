/*
 * Mixin invoker interface that exposes method_51435 of class_332, so code that casts a class_332
 * instance to this interface can call it directly with a font, a component list, a mouse position
 * and a positioner.
 */
package net.quarovo.apexintegration.mixins.accessors;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_332.class)
public interface GuiGraphicsInvoker {
    // Invokes the internal tooltip renderer
    @Invoker("method_51435")
    void apexintegration$renderTooltipInternal(class_327 font, List<class_5684> components, int mouseX, int mouseY, class_8000 tooltipPositioner);
}
