// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): draws a player's head from the skin (a
// placeholder square here, as textures are placeholders).
package net.minecraft;

public final class class_7532 {
    private class_7532() {
    }

    /** draw(context, skin, x, y, size). */
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        context.method_25293(skin.comp_1626(), x, y, size, size, 8, 8, 8, 8, 64, 64);
    }
}
