// Stand-in for Minecraft's Camera (intermediary class_4184): where the world is looked at from. The stand-in renders
// no world, so a camera stays at the origin looking along +Z.
package net.minecraft;

import org.joml.Vector3f;

public class class_4184 {
    private final class_243 pos = new class_243(0, 0, 0);
    private final Vector3f horizontalPlane = new Vector3f(0, 0, 1);

    /** getPos. */
    public class_243 method_19326() {
        return pos;
    }

    /** getHorizontalPlane. */
    public Vector3f method_19335() {
        return horizontalPlane;
    }
}
