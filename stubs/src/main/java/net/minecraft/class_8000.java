// Stand-in for Minecraft's TooltipPositioner (intermediary class_8000): where a tooltip box goes.
package net.minecraft;

import org.joml.Vector2ic;

public interface class_8000 {
    /** getPosition(screenWidth, screenHeight, x, y, width, height): the box's top left. */
    Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height);
}
