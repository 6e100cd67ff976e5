package net.quarovo.apexintegration.modules.menukit.core;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * Everything a widget needs to render: the live GUI graphics, the {@link Canvas} mapping, the
 * cursor, the frame's time, and an inherited opacity. Widget draw code works in canvas pixels.
 */
@Environment(EnvType.CLIENT)
public class DrawContext {
    /** The text ink height that {@link #inkY} centres. */
    public static final int TEXT_INK_HEIGHT = 7;

    public final class_332 graphics;
    public final Canvas canvas;
    /** The cursor position. */
    public final double mouseX;
    public final double mouseY;
    /** The frame's time. */
    public final long time;
    public final float partialTick;
    private float alpha = 1f;
    private final ArrayDeque<Float> alphas = new ArrayDeque<>();

    public DrawContext(class_332 graphics, Canvas canvas, double mouseX, double mouseY, long time, float partialTick) {
        this.graphics = graphics;
        this.canvas = canvas;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.time = time;
        this.partialTick = partialTick;
    }

    public static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /** The y at which text ink is vertically centred in a box. */
    public static int inkY(int boxY, int boxHeight) {
        // Integer division floors the result: a box at y=10 with height 20 gives 10 + 13 / 2 = 16.
        return boxY + (boxHeight - TEXT_INK_HEIGHT) / 2;
    }

    /** Styled text fitted to a width, elided with an ellipsis when it won't fit. */
    public static class_5481 ellipsize(class_5348 text, int width) {
        class_327 font = font();
        // Text that already fits is returned without an ellipsis.
        if (font.method_27525(text) <= width) return class_2477.method_10517().method_30934(text);

        // The width left for text is floored at 0, so a very narrow width leaves little or nothing
        // before the "...".
        class_5348 cut = font.method_1714(text, Math.max(0, width - font.method_1727("...")));
        return class_2477.method_10517().method_30934(class_5348.method_29433(new class_5348[] {cut, class_5348.method_29430("...")}));
    }

    /** A colour with no alpha byte is taken as opaque RGB. */
    public static int opaque(int colour) {
        // Because of this rule, a fully transparent colour can't be given here; 0x00RRGGBB draws
        // opaque.
        return (colour & 0xFF000000) == 0 ? colour | 0xFF000000 : colour;
    }

    /** The inherited opacity: the product of every pushed factor. */
    public float alpha() {
        return alpha;
    }

    /**
     * Multiplies the inherited alpha by a factor until the matching {@link #popAlpha()}.
     */
    public void pushAlpha(float factor) {
        // The previous value is saved rather than divided back out on pop, so a factor of 0 still
        // restores exactly. Every push needs a matching popAlpha, or pop throws on an empty deque.
        alphas.push(alpha);
        alpha *= factor;
    }

    public void popAlpha() {
        alpha = alphas.pop();
    }

    /** A colour with the inherited opacity multiplied into its top byte. */
    public int tint(int colour) {
        // At full opacity, or with a pushed factor above 1, the colour is returned unchanged, so
        // the alpha byte never overflows.
        if (alpha >= 1f) return colour;

        // Example: an alpha byte of 255 at 0.5 gives round(127.5) = 128.
        int a = Math.round((colour >>> 24) * alpha);
        return (a << 24) | (colour & 0x00FFFFFF);
    }

    /** Fills a canvas-pixel rect in ARGB; empty rects and fully transparent colours are skipped. */
    public void fill(int x, int y, int w, int h, int colour) {
        if (w <= 0 || h <= 0) return;

        int tinted = tint(colour);
        if ((tinted >>> 24) == 0) return;

        graphics.method_25294(x, y, x + w, y + h, tinted);
    }

    /** A 1-canvas-pixel rectangle outline along the inside of the box. */
    public void outline(int x, int y, int w, int h, int colour) {
        // Top and bottom rows span the full width, and the sides fill the h - 2 rows between them.
        // For h of 2 or less the sides are skipped as empty.
        fill(x, y, w, 1, colour);
        fill(x, y + h - 1, w, 1, colour);
        fill(x, y + 1, 1, h - 2, colour);
        fill(x + w - 1, y + 1, 1, h - 2, colour);
    }

    /**
     * Draws text whose left edge is at {@code x}; callers positioning by ink height use
     * {@link #inkY}. A colour with no alpha byte is drawn opaque.
     */
    public void text(class_5481 text, int x, int y, int colour, boolean shadow) {
        int tinted = tint(opaque(colour));
        // Nearly transparent text is skipped.
        if ((tinted >>> 24) < 4) return;

        graphics.method_51430(font(), text, x, y, tinted, shadow);
    }

    public void text(class_2561 text, int x, int y, int colour, boolean shadow) {
        text(text.method_30937(), x, y, colour, shadow);
    }

    /**
     * Blits a region of a texture sheet to a canvas-pixel rect, tinted by the given ARGB colour
     * with the inherited opacity. The shader colour is only set when the tint isn't plain white.
     */
    public void blit(class_2960 texture, int x, int y, int w, int h, int u, int v, int regionW, int regionH, int sheetW, int sheetH, int tint) {
        if (w <= 0 || h <= 0) return;

        int tinted = tint(tint);
        // Opaque white needs no shader colour.
        boolean coloured = tinted != 0xFFFFFFFF;
        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        if (coloured) {
            graphics.method_51422((tinted >> 16 & 0xFF) / 255f, (tinted >> 8 & 0xFF) / 255f, (tinted & 0xFF) / 255f, (tinted >>> 24) / 255f);
        }
        graphics.method_25293(texture, x, y, w, h, u, v, regionW, regionH, sheetW, sheetH);
        if (coloured) {
            // The shader colour is reset to white so later draws aren't tinted.
            graphics.method_51422(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Draws a sprite over a canvas-pixel rect with the blend enabled and depth testing turned on,
     * faded by the inherited opacity.
     */
    public void sprite(class_2960 sprite, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // The shader colour is only changed when faded, and it is reset afterwards for the same
        // reason.
        if (alpha < 1f) graphics.method_51422(1f, 1f, 1f, alpha);
        graphics.method_52706(sprite, x, y, w, h);
        if (alpha < 1f) graphics.method_51422(1f, 1f, 1f, 1f);
    }

    /** Confines subsequent draws to a canvas-pixel rect, flushing what was drawn before. */
    public void pushClip(int x, int y, int w, int h) {
        canvas.pushClip(graphics, x, y, w, h);
    }

    public void popClip() {
        canvas.popClip(graphics);
    }
}
