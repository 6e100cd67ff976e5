// Stand-in for Minecraft's HoveredTooltipPositioner (intermediary class_8001): a tooltip beside the pointer, 12 px
// right of it and 12 px up, flipped to the left when it would leave the screen and kept inside it vertically.
package net.minecraft;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public final class class_8001 implements class_8000 {
    /** INSTANCE. */
    public static final class_8000 field_41687 = new class_8001();

    private class_8001() {
    }

    @Override
    public Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        int left = x + 12;
        int top = y - 12;
        if (left + width > screenWidth - 4) left = Math.max(x - 24 - width, 4);
        if (top + height + 3 > screenHeight) top = screenHeight - height - 3;
        return new Vector2i(left, Math.max(top, 4));
    }
}
