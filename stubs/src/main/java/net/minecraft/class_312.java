// Stand-in for Minecraft's Mouse (intermediary class_312): the pointer position in window pixels. The launcher (or
// the mod's DevDriver, by reflection on xpos/ypos) moves it; nothing reads a real device.
package net.minecraft;

public class class_312 {
    private double xpos;
    private double ypos;

    /** getX. */
    public double method_1603() {
        return xpos;
    }

    /** getY. */
    public double method_1604() {
        return ypos;
    }

    /** Stand-in helper for the launcher: moves the pointer (window pixels). */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
