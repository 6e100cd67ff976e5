// Stand-in for Minecraft's TooltipType (intermediary class_1836): basic or advanced (F3+H) tooltips.
package net.minecraft;

public interface class_1836 {
    /** BASIC. */
    class_1836 field_41070 = new class_1837(false, false);

    /** TooltipType.Default. */
    record class_1837(boolean advanced, boolean creative) implements class_1836 {
    }
}
