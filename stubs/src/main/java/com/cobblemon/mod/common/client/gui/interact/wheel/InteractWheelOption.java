// Stand-in for Cobblemon's InteractWheelOption: one button of the interaction wheel (icon, enabled, what a press
// does).
package com.cobblemon.mod.common.client.gui.interact.wheel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.minecraft.class_2960;

import org.joml.Vector3f;

public final class InteractWheelOption {
    private final class_2960 iconResource;
    private final class_2960 secondaryIconResource;
    private final boolean enabled;
    private final String tooltipText;
    private final Function0<Vector3f> colour;
    private final Function0<Unit> onPress;

    public InteractWheelOption(class_2960 iconResource, class_2960 secondaryIconResource, boolean enabled,
                               String tooltipText, Function0<Vector3f> colour, Function0<Unit> onPress) {
        this.iconResource = iconResource;
        this.secondaryIconResource = secondaryIconResource;
        this.enabled = enabled;
        this.tooltipText = tooltipText;
        this.colour = colour;
        this.onPress = onPress;
    }

    public class_2960 getIconResource() {
        return iconResource;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public Function0<Unit> getOnPress() {
        return onPress;
    }
}
