// Stand-in for Minecraft's I18n (intermediary class_1074): asks the current language about a key.
package net.minecraft;

public final class class_1074 {
    private class_1074() {
    }

    /** hasTranslation. */
    public static boolean method_4663(String key) {
        return class_2477.method_10517().method_4678(key);
    }
}
