// Stand-in for Minecraft's Registries (intermediary class_7923): the built-in registries the stand-in fills
// (items from class_1802, the air block of class_2246, the sound events of class_3417, and whatever other stand-ins register).
package net.minecraft;

public final class class_7923 {
    private static final class_2960 AIR = class_2960.method_60655("minecraft", "air");

    /** ITEM (defaulted to minecraft:air). */
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197, AIR);
    /** BLOCK (defaulted to minecraft:air). */
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254, AIR);
    /** SOUND_EVENT. */
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.field_41225);

    static {
        class_2246.bootstrap();
        class_1802.bootstrap();
        class_3417.bootstrap();
    }

    private class_7923() {
    }
}
