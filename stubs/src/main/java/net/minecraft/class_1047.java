// Stand-in for Minecraft's MissingSprite (intermediary class_1047): the magenta and black texture shown for a
// missing one (the draw context paints it as a magenta placeholder).
package net.minecraft;

public final class class_1047 {
    private static final class_2960 ID = class_2960.method_60655("minecraft", "missingno");
    private static class_1043 texture;

    private class_1047() {
    }

    /** getMissingSpriteId. */
    public static class_2960 method_4539() {
        return ID;
    }

    /** getMissingSpriteTexture: a 16x16 checker of magenta and black, made once. */
    public static class_1043 method_4540() {
        if (texture == null) {
            class_1011 image = new class_1011(16, 16, false);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    image.method_4305(x, y, (x < 8) ^ (y < 8) ? 0xFFF800F8 : 0xFF000000);
                }
            }
            texture = new class_1043(image);
        }
        return texture;
    }
}
