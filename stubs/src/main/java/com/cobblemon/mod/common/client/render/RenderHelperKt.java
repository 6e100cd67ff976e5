// Stand-in for Cobblemon's RenderHelper.kt: draws text scaled about its position (the font id is ignored: the
// stand-in has one font).
package com.cobblemon.mod.common.client.render;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5250;

public final class RenderHelperKt {
    private RenderHelperKt() {
    }

    /**
     * Draws the text at (x, y) scaled by scale (centered on x when asked), cut to maxCharacterWidth pixels (before
     * scaling). Returns whether the given mouse position is over the drawn text (false without one).
     */
    public static boolean drawScaledText(class_332 context, class_2960 font, class_5250 text, Number x, Number y,
                                         float scale, Number opacity, int maxCharacterWidth, int colour,
                                         boolean centered, boolean shadow, Integer pMouseX, Integer pMouseY) {
        class_327 renderer = class_310.method_1551().field_1772;
        int width = Math.min(renderer.method_27525(text), maxCharacterWidth);
        float left = x.floatValue() - (centered ? width * scale / 2.0F : 0.0F);
        int alpha = Math.round(Math.max(0.0F, Math.min(1.0F, opacity.floatValue())) * 255.0F);
        int argb = (alpha << 24) | (colour & 0xFFFFFF);

        class_4587 pose = context.method_51448();
        pose.method_22903();
        pose.method_46416(left, y.floatValue(), 0.0F);
        pose.method_22905(scale, scale, 1.0F);
        context.method_51439(renderer, text, 0, 0, argb, shadow);
        pose.method_22909();

        if (pMouseX == null || pMouseY == null) return false;
        float top = y.floatValue();
        return pMouseX >= left && pMouseX <= left + width * scale && pMouseY >= top && pMouseY <= top + 9 * scale;
    }
}
