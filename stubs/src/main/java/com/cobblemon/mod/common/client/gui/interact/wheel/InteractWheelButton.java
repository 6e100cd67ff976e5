// Stand-in for Cobblemon's InteractWheelButton: one button of the interaction wheel; pressing an enabled one runs
// its option.
package com.cobblemon.mod.common.client.gui.interact.wheel;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class InteractWheelButton extends class_4185 {
    public static final int SIZE = 69;

    private final InteractWheelOption option;

    public InteractWheelButton(int x, int y, InteractWheelOption option) {
        super(x, y, SIZE, SIZE, class_2561.method_43473(), button -> {
            if (option.getEnabled()) option.getOnPress().invoke();
        }, field_40754);
        this.option = option;
        this.field_22763 = option.getEnabled();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float partialTicks) {
        context.method_25290(option.getIconResource(), method_46426() + 18, method_46427() + 18, 0.0F, 0.0F, 32, 32, 32, 32);
        if (!option.getEnabled()) {
            context.method_25294(method_46426(), method_46427(), method_46426() + SIZE, method_46427() + SIZE, 0x80000000);
        }
    }
}
