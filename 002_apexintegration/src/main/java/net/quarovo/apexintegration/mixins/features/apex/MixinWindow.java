/*
 * Replaces the window-title method so every title request sets a fixed name, with a suffix in
 * development environments.
 */
package net.quarovo.apexintegration.mixins.features.apex;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1041.class)
public abstract class MixinWindow {

    @Shadow @Final private long field_5187;

    /**
     * @reason brand
     */
    @Overwrite
    public void method_24286(String title) {
        // The passed title is ignored; field_5187 is the GLFW window handle the title is set on.
        GLFW.glfwSetWindowTitle(
            this.field_5187,
            "Example Network" + (FabricLoader.getInstance().isDevelopmentEnvironment() ? " Dev Client" : "")
        );
    }
}
