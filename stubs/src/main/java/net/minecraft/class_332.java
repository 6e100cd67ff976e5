// Stand-in for Minecraft's DrawContext (intermediary class_332): paints with Java2D onto the framebuffer image
// (framebuffer pixels; the GUI coordinates the mod uses are multiplied by the window's GUI scale, then by the top
// matrix of method_51448). Fills, gradients, outlines and text are painted; textures, sprites and items are flat
// placeholder rectangles. The scissor is RenderSystem's (so the mod's own RenderSystem.enableScissor calls clip
// too), and the shader colour tints the placeholders. The client makes one per frame (class_310.beginFrame).
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector2ic;

public class class_332 {
    private static final Font GLYPH_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 8);
    private static final int TEXTURE_FILL = 0x50A0A0A0;
    private static final int TEXTURE_EDGE = 0x90C0C0C0;
    private static final int ITEM_FILL = 0xFF8A8A8A;
    private static final int ITEM_EDGE = 0xFF4A4A4A;
    private static final int TOOLTIP_FILL = 0xF0100010;
    private static final int TOOLTIP_EDGE = 0x805000FF;

    private final class_310 client;
    private final BufferedImage image;
    private final Graphics2D g;
    private final double guiScale;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;
    /** Open scissor rectangles {x1, y1, x2, y2} in GUI px. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** Draws onto the image (framebuffer size) at the client window's GUI scale. */
    public class_332(class_310 client, BufferedImage image) {
        this.client = client;
        this.image = image;
        this.g = image.createGraphics();
        this.guiScale = client.method_22683().method_4495();
        this.vertexConsumers = new class_4597.class_4598(this);
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(GLYPH_FONT);
    }

    /** Stand-in helper: releases the Java2D graphics (the client calls it at the end of the frame). */
    public void dispose() {
        g.dispose();
    }

    /** getScaledWindowWidth. */
    public int method_51421() {
        return client.method_22683().method_4486();
    }

    /** getScaledWindowHeight. */
    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** getMatrices. */
    public class_4587 method_51448() {
        return matrices;
    }

    /** getVertexConsumers: buffers whose GUI layers and text paint onto this context. */
    public class_4597.class_4598 method_51450() {
        return vertexConsumers;
    }

    /** draw(): nothing is buffered, so there is nothing to flush. */
    public void method_51452() {
    }

    /** draw(Runnable). */
    public void method_51741(Runnable drawer) {
        drawer.run();
    }

    /** setShaderColor. */
    public void method_51422(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    // ---- fills and lines ----

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        paintRect(top(), x1, y1, x2, y2, color);
    }

    /** fill with z. */
    public void method_51737(int x1, int y1, int x2, int y2, int z, int color) {
        paintRect(top(), x1, y1, x2, y2, color);
    }

    /** fill(RenderLayer, ...): a text-highlight layer paints half transparent so the text stays readable. */
    public void method_51739(class_1921 layer, int x1, int y1, int x2, int y2, int color) {
        int shown = layer.isHighlight() ? (color & 0xFFFFFF) | ((color >>> 25) << 24) : color;
        paintRect(top(), x1, y1, x2, y2, shown);
    }

    /** drawHorizontalLine. */
    public void method_25292(int x1, int x2, int y, int color) {
        paintRect(top(), Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    /** drawBorder. */
    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** fillGradient with z (vertical). */
    public void method_33284(int x1, int y1, int x2, int y2, int z, int colorStart, int colorEnd) {
        paintGradient(top(), x1, y1, x2, y2, colorStart, colorEnd);
    }

    // ---- scissor ----

    /** enableScissor: GUI rectangle, cut to the one already open. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] rect = {x1, y1, x2, y2};
        int[] open = scissors.peek();
        if (open != null) {
            rect = new int[] {Math.max(x1, open[0]), Math.max(y1, open[1]), Math.min(x2, open[2]), Math.min(y2, open[3])};
        }
        scissors.push(rect);
        applyScissor();
    }

    /** disableScissor: back to the rectangle opened before, or none. */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        applyScissor();
    }

    private void applyScissor() {
        int[] rect = scissors.peek();
        if (rect == null) {
            RenderSystem.disableScissor();
            return;
        }
        int fbHeight = image.getHeight();
        int x = (int) (rect[0] * guiScale);
        int y = (int) (rect[1] * guiScale);
        int w = (int) (Math.max(0, rect[2] - rect[0]) * guiScale);
        int h = (int) (Math.max(0, rect[3] - rect[1]) * guiScale);
        RenderSystem.enableScissor(x, fbHeight - y - h, w, h);
    }

    // ---- text ----

    /** drawText(String) with a shadow. */
    public int method_25303(class_327 font, @Nullable String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    /** drawText(String, shadow). */
    public int method_51433(class_327 font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        return drawGlyphs(class_327.glyphs(text), x, y, color, shadow);
    }

    /** drawTextWithShadow(Text). */
    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    /** drawText(Text, shadow). */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return drawGlyphs(class_327.glyphs(text), x, y, color, shadow);
    }

    /** drawTextWithShadow(OrderedText). */
    public int method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        return method_51430(font, text, x, y, color, true);
    }

    /** drawText(OrderedText, shadow). */
    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return drawGlyphs(class_327.glyphs(text), x, y, color, shadow);
    }

    /** drawCenteredTextWithShadow(Text): centred on x. */
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        List<class_327.Glyph> glyphs = class_327.glyphs(text);
        drawGlyphs(glyphs, centerX - glyphs.size() * class_327.ADVANCE / 2, y, color, true);
    }

    private int drawGlyphs(List<class_327.Glyph> glyphs, int x, int y, int color, boolean shadow) {
        paintGlyphs(glyphs, x, y, color, shadow, top());
        return x + glyphs.size() * class_327.ADVANCE + (shadow ? 1 : 0);
    }

    // ---- textures, sprites and items (placeholders) ----

    /** drawTexture(id, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        paintTexture(texture, x, y, width, height);
    }

    /** drawTexture(id, x, y, z, u, v, width, height, textureWidth, textureHeight). */
    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        paintTexture(texture, x, y, width, height);
    }

    /** drawTexture(id, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight). */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        paintTexture(texture, x, y, width, height);
    }

    /** drawGuiTexture(sprite, x, y, width, height). */
    public void method_52706(class_2960 sprite, int x, int y, int width, int height) {
        paintTexture(sprite, x, y, width, height);
    }

    /** A flat placeholder; the missing texture shows magenta like the game's. */
    private void paintTexture(class_2960 texture, int x, int y, int width, int height) {
        if (texture.equals(class_1047.method_4539())) {
            paintPlaceholder(top(), x, y, width, height, tint(0xFFF800F8), tint(0xFF000000));
        } else {
            paintPlaceholder(top(), x, y, width, height, tint(TEXTURE_FILL), tint(TEXTURE_EDGE));
        }
    }

    /** drawItem(stack, x, y): a 16x16 placeholder square. */
    public void method_51427(class_1799 stack, int x, int y) {
        paintItem(stack, x, y);
    }

    /** drawItem(entity, stack, x, y, seed). */
    public void method_51423(@Nullable class_1309 entity, class_1799 stack, int x, int y, int seed) {
        paintItem(stack, x, y);
    }

    /** drawItemInSlot(font, stack, x, y): the count when it is not 1. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        matrices.method_22903();
        matrices.method_46416(0, 0, 200);
        method_51433(font, count, x + 19 - 2 - font.method_1727(count), y + 6 + 3, 0xFFFFFF, true);
        matrices.method_22909();
    }

    /** An item model's placeholder: its unit square (-0.5..0.5) through the model matrix. */
    void paintItemModel(Matrix4f matrix) {
        paintPolygon(matrix, new float[] {-0.5f, -0.5f, 0.5f, -0.5f, 0.5f, 0.5f, -0.5f, 0.5f}, tint(ITEM_FILL));
    }

    private void paintItem(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        paintPlaceholder(top(), x, y, 16, 16, tint(ITEM_FILL), tint(ITEM_EDGE));
    }

    // ---- tooltips ----

    /** drawTooltip(font, text, x, y). */
    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        method_51447(font, List.of(text.method_30937()), x, y);
    }

    /** drawTooltip(font, lines, x, y). */
    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        method_51437(font, lines, Optional.empty(), x, y);
    }

    /** drawTooltip(font, lines, data, x, y). */
    public void method_51437(class_327 font, List<class_2561> lines, Optional<class_5632> data, int x, int y) {
        List<class_5684> components = new ArrayList<>();
        for (class_2561 line : lines) {
            components.add(class_5684.method_32662(line.method_30937()));
        }
        data.ifPresent(tooltipData -> components.add(Math.min(1, components.size()), class_5684.method_32663(tooltipData)));
        method_51435(font, components, x, y, class_8001.field_41687);
    }

    /** drawOrderedTooltip(font, lines, x, y). */
    public void method_51447(class_327 font, List<? extends class_5481> lines, int x, int y) {
        List<class_5684> components = new ArrayList<>();
        for (class_5481 line : lines) {
            components.add(class_5684.method_32662(line));
        }
        method_51435(font, components, x, y, class_8001.field_41687);
    }

    /** drawTooltip(font, components, x, y, positioner): a dark box with the components stacked in it. */
    private void method_51435(class_327 font, List<class_5684> components, int x, int y, class_8000 positioner) {
        if (components.isEmpty()) return;
        int width = 0;
        int height = 0;
        for (int i = 0; i < components.size(); i++) {
            width = Math.max(width, components.get(i).method_32664(font));
            height += components.get(i).method_32661() + (i == 0 && components.size() > 1 ? 2 : 0);
        }
        Vector2ic at = positioner.method_47944(method_51421(), method_51443(), x, y, width, height);
        int left = at.x();
        int top = at.y();
        matrices.method_22903();
        matrices.method_46416(0, 0, 400);
        method_25294(left - 3, top - 3, left + width + 3, top + height + 3, TOOLTIP_FILL);
        method_49601(left - 3, top - 3, width + 6, height + 6, TOOLTIP_EDGE);
        Matrix4f matrix = matrices.method_23760().method_23761();
        int rowY = top;
        for (int i = 0; i < components.size(); i++) {
            components.get(i).method_32665(font, left, rowY, matrix, vertexConsumers);
            rowY += components.get(i).method_32661() + (i == 0 ? 2 : 0);
        }
        rowY = top;
        for (int i = 0; i < components.size(); i++) {
            components.get(i).method_32666(font, left, rowY, this);
            rowY += components.get(i).method_32661() + (i == 0 ? 2 : 0);
        }
        matrices.method_22909();
    }

    // ---- painting (shared with the font, the vertex consumers and the item renderer) ----

    private Matrix4f top() {
        return matrices.method_23760().method_23761();
    }

    private int tint(int argb) {
        float[] shader = RenderSystem.getShaderColor();
        int a = Math.round((argb >>> 24) * clamp(shader[3]));
        int r = Math.round((argb >> 16 & 0xFF) * clamp(shader[0]));
        int gr = Math.round((argb >> 8 & 0xFF) * clamp(shader[1]));
        int b = Math.round((argb & 0xFF) * clamp(shader[2]));
        return a << 24 | r << 16 | gr << 8 | b;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /** Sets the device transform for a GUI matrix and the clip from RenderSystem's scissor. */
    private void prepare(Matrix4f matrix) {
        g.setTransform(new AffineTransform());
        int[] box = RenderSystem.scissorBox();
        if (box == null) {
            g.setClip(null);
        } else {
            g.setClip(new Rectangle(box[0], image.getHeight() - box[1] - box[3], box[2], box[3]));
        }
        AffineTransform transform = AffineTransform.getScaleInstance(guiScale, guiScale);
        transform.concatenate(new AffineTransform(matrix.m00(), matrix.m01(), matrix.m10(), matrix.m11(),
                matrix.m30(), matrix.m31()));
        g.setTransform(transform);
    }

    void paintRect(Matrix4f matrix, float x1, float y1, float x2, float y2, int argb) {
        if ((argb >>> 24) == 0) return;
        prepare(matrix);
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    void paintGradient(Matrix4f matrix, float x1, float y1, float x2, float y2, int top, int bottom) {
        prepare(matrix);
        float upper = Math.min(y1, y2);
        float lower = Math.max(y1, y2);
        g.setPaint(new GradientPaint(0, upper, new Color(top, true), 0, lower, new Color(bottom, true)));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), upper, Math.abs(x2 - x1), lower - upper));
    }

    /** A filled polygon from GUI points (x0, y0, x1, y1, ...), already in the matrix's space. */
    void paintPolygon(Matrix4f matrix, float[] points, int argb) {
        if ((argb >>> 24) == 0 || points.length < 6) return;
        prepare(matrix);
        Path2D.Float path = new Path2D.Float();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.closePath();
        g.setColor(new Color(argb, true));
        g.fill(path);
    }

    void paintPlaceholder(Matrix4f matrix, float x, float y, float width, float height, int fill, int edge) {
        if (width <= 0 || height <= 0) return;
        prepare(matrix);
        g.setColor(new Color(fill, true));
        g.fill(new Rectangle2D.Float(x, y, width, height));
        g.setColor(new Color(edge, true));
        g.setStroke(new BasicStroke(0.5f));
        g.draw(new Rectangle2D.Float(x + 0.25f, y + 0.25f, width - 0.5f, height - 0.5f));
    }

    /** Paints glyphs from (x, y) (top left of the line), one fixed advance each. */
    void paintGlyphs(List<class_327.Glyph> glyphs, float x, float y, int color, boolean shadow, Matrix4f matrix) {
        if (glyphs.isEmpty()) return;
        int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        prepare(matrix);
        if (shadow) {
            paintRun(glyphs, x + 1, y + 1, base, true);
        }
        paintRun(glyphs, x, y, base, false);
    }

    private void paintRun(List<class_327.Glyph> glyphs, float x, float y, int base, boolean shadow) {
        float cx = x;
        for (class_327.Glyph glyph : glyphs) {
            class_2583 style = glyph.style();
            int argb = base;
            class_5251 styleColor = style.method_10973();
            if (styleColor != null) {
                argb = (base & 0xFF000000) | (styleColor.method_27716() & 0xFFFFFF);
            }
            if (shadow) {
                int r = (argb >> 16 & 0xFF) / 4, gr = (argb >> 8 & 0xFF) / 4, b = (argb & 0xFF) / 4;
                argb = (argb & 0xFF000000) | r << 16 | gr << 8 | b;
            }
            g.setColor(new Color(argb, true));
            if (glyph.codePoint() != ' ') {
                String chars = new String(Character.toChars(glyph.codePoint()));
                Font font = style.method_10966() ? GLYPH_FONT.deriveFont(Font.ITALIC) : GLYPH_FONT;
                g.setFont(font);
                g.drawString(chars, cx, y + 7);
                if (style.method_10984()) {
                    g.drawString(chars, cx + 0.5f, y + 7);
                }
            }
            if (style.method_10965()) {
                g.fill(new Rectangle2D.Float(cx - 1, y + 8, class_327.ADVANCE, 1));
            }
            if (style.method_10986()) {
                g.fill(new Rectangle2D.Float(cx - 1, y + 3.5f, class_327.ADVANCE, 1));
            }
            cx += class_327.ADVANCE;
        }
        g.setFont(GLYPH_FONT);
    }
}
