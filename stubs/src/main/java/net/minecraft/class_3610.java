// Stand-in for Minecraft's FluidState (intermediary class_3610): the fluid in a block state (only "none" here).
package net.minecraft;

public final class class_3610 {
    public static final class_3610 EMPTY = new class_3610();

    private class_3610() {
    }

    /** isEmpty. */
    public boolean method_15769() {
        return this == EMPTY;
    }
}
