// Stand-in for Minecraft's SharedConstants (intermediary class_155): the game version the stand-in plays, 1.21.1
// (resource pack format 34, data pack format 48).
package net.minecraft;

public final class class_155 {
    private static final class_6489 VERSION = type -> type == class_3264.field_14188 ? 34 : 48;

    private class_155() {
    }

    /** getGameVersion. */
    public static class_6489 method_16673() {
        return VERSION;
    }
}
