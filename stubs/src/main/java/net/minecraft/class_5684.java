// Stand-in for Minecraft's TooltipComponent (intermediary class_5684): one part of a tooltip box, drawn in two
// passes (text, then items).
package net.minecraft;

import org.joml.Matrix4f;

public interface class_5684 {
    /** of(OrderedText): one line of text. */
    static class_5684 method_32662(class_5481 text) {
        return new class_5683(text);
    }

    /** of(TooltipData): the stand-in knows no tooltip data kinds, so it takes no room. */
    static class_5684 method_32663(class_5632 data) {
        return new class_5684() {
            @Override
            public int method_32661() {
                return 0;
            }

            @Override
            public int method_32664(class_327 textRenderer) {
                return 0;
            }
        };
    }

    /** getHeight. */
    int method_32661();

    /** getWidth. */
    int method_32664(class_327 textRenderer);

    /** drawText. */
    default void method_32665(class_327 textRenderer, int x, int y, Matrix4f matrix, class_4597.class_4598 vertexConsumers) {
    }

    /** drawItems. */
    default void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
    }
}
