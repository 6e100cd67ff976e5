// Stand-in for Minecraft's GameRenderer (intermediary class_757): target of the mod's shader-reload mixin. The
// stand-in loads no shaders.
package net.minecraft;

public class class_757 {
    /** loadPrograms(factory). */
    public void method_34538(class_5912 factory) {
        method_57797(factory);
    }

    /** loadBlurPostProcessor(factory). */
    public void method_57797(class_5912 factory) {
    }
}
