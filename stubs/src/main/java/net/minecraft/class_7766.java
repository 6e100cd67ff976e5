// Stand-in for Minecraft's SpriteLoader (intermediary class_7766): stitches sprites into an atlas. The stand-in
// draws textures as placeholders, so stitching only sizes the atlas (sprites side by side).
package net.minecraft;

import java.util.List;
import java.util.concurrent.Executor;

public class class_7766 {
    /** id. */
    private final class_2960 field_40549;
    /** maxTextureSize. */
    private final int field_40550;

    public class_7766(class_2960 id, int maxTextureSize) {
        this.field_40549 = id;
        this.field_40550 = maxTextureSize;
    }

    /** stitch(sprites, mipLevel, executor). */
    public class_7767 method_47663(List<class_7764> sprites, int mipLevel, Executor executor) {
        int width = 0;
        int height = 0;
        for (class_7764 sprite : sprites) {
            width += sprite.method_45807();
            height = Math.max(height, sprite.method_45815());
        }
        return new class_7767(Math.min(width, field_40550), Math.min(height, field_40550), mipLevel);
    }

    /** SpriteLoader.StitchResult. */
    public record class_7767(int comp_1040, int comp_1041, int comp_1042) {
    }
}
