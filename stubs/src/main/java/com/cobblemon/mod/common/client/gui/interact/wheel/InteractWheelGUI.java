// Stand-in for Cobblemon's InteractWheelGUI: the interaction wheel, one button per option placed by its
// orientation around the centre of the screen.
package com.cobblemon.mod.common.client.gui.interact.wheel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class InteractWheelGUI extends class_437 {
    private final Map<Orientation, InteractWheelOption> options;
    private final List<InteractWheelButton> buttons = new ArrayList<>();

    public InteractWheelGUI(Map<Orientation, InteractWheelOption> options, class_2561 title) {
        super(title);
        this.options = options.isEmpty() ? Map.of() : new EnumMap<>(options);
    }

    @Override
    protected void method_25426() {
        buttons.clear();
        options.forEach(this::addButton);
    }

    private void addButton(Orientation orientation, InteractWheelOption option) {
        int centreX = field_22789 / 2;
        int centreY = field_22790 / 2;
        int size = InteractWheelButton.SIZE;
        int x = switch (orientation) {
            case TOP_LEFT, BOTTOM_LEFT -> centreX - size;
            case TOP_RIGHT, BOTTOM_RIGHT -> centreX;
        };
        int y = switch (orientation) {
            case TOP_LEFT, TOP_RIGHT -> centreY - size;
            case BOTTOM_LEFT, BOTTOM_RIGHT -> centreY;
        };
        InteractWheelButton button = new InteractWheelButton(x, y, option);
        buttons.add(button);
        method_37063(button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
