// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the mod names, registered under their ids.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8077 = register("barrier");
    public static final class_1792 field_8106 = register("chest");
    public static final class_1792 field_8626 = register("tnt");
    public static final class_1792 field_8090 = register("turtle_helmet");
    public static final class_1792 field_8802 = register("diamond_sword");
    public static final class_1792 field_8463 = register("golden_apple");
    public static final class_1792 field_8577 = register("leather_chestplate");
    public static final class_1792 field_22028 = register("netherite_chestplate");
    public static final class_1792 field_8833 = register("elytra");
    public static final class_1792 field_8547 = register("trident");
    public static final class_1792 field_8288 = register("totem_of_undying");
    public static final class_1792 field_8449 = register("ender_eye");
    public static final class_1792 field_8529 = register("book");
    public static final class_1792 field_8598 = register("enchanted_book");
    public static final class_1792 field_8864 = register("nautilus_shell");
    public static final class_1792 field_8207 = register("heart_of_the_sea");
    public static final class_1792 field_27063 = register("amethyst_shard");

    private class_1802() {
    }

    /** Makes sure the items above are registered (called by class_7923). */
    static void bootstrap() {
    }

    private static class_1792 register(String path) {
        // Every item here is built with default settings, unlike the game, where for example the
        // diamond sword carries sword settings and the golden apple carries food data.
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path),
                new class_1792(new class_1792.class_1793()));
    }
}
