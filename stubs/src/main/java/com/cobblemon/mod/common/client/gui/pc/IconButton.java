// Stand-in for Cobblemon's IconButton: a small PC-screen button drawn as its icon; its message is its label.
package com.cobblemon.mod.common.client.gui.pc;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class IconButton extends class_4185 {
    private final class_2960 icon;

    public IconButton(int x, int y, int width, int height, class_2960 icon, String label, class_4241 onPress) {
        super(x, y, width, height, class_2561.method_43470(label), onPress, field_40754);
        this.icon = icon;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float partialTicks) {
        context.method_25290(icon, method_46426(), method_46427(), 0.0F, 0.0F, method_25368(), method_25364(),
                method_25368(), method_25364());
    }
}
