/*
 * Replaces method_24286 on class_1041 with one GLFW.glfwSetWindowTitle call on the native handle
 * held in the shadowed field_5187, using the same constant on every call.
 */
package net.quarovo.apexintegration.mixins.features.apex;

import net.minecraft.class_1041;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1041.class)
public abstract class MixinWindow
{
    @Shadow @Final private long field_5187;

    // Ignores the requested title and always shows the fixed server name.
    @Overwrite
    public void method_24286(String title)
    {
        GLFW.glfwSetWindowTitle(this.field_5187, "Starlight Network");
    }
}
