// Stand-in for Minecraft's ResourcePackCompatibility (intermediary class_3281): a pack's format against the game's.
package net.minecraft;

public enum class_3281 {
    /** TOO_OLD. */
    field_14224,
    /** TOO_NEW. */
    field_14223,
    /** COMPATIBLE. */
    field_14220;

    /** isCompatible. */
    public boolean method_14437() {
        return this == field_14220;
    }

    /** from(pack format range, current format). */
    static class_3281 of(int minFormat, int maxFormat, int current) {
        if (maxFormat < current) return field_14224;
        if (minFormat > current) return field_14223;
        return field_14220;
    }
}
