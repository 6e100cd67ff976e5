// Stand-in for Minecraft's LimbAnimator (intermediary class_8080): the walk animation's position, speed
// and previous speed (read and reset through the mod's accessor mixin).
package net.minecraft;

public class class_8080 {
    private float field_42109;
    private float field_42110;
    private float field_42111;
}
