/*
 * Draws one tooltip for the hovered widget, taken from the first widget up its parent chain whose
 * hasTooltip is true. A tooltip takes one of three forms: a card widget that follows the cursor, a
 * card anchored below or above its widget, or text lines (from an item stack or the widget) drawn
 * in a bordered box at z 400. In each form placement keeps the tooltip on the canvas, and a
 * tooltip that follows the cursor flips to its left near the right edge.
 */
package net.quarovo.apexintegration.modules.menukit.popup;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_5684;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;

/**
 * Draws the tooltip of the hovered widget, or of its nearest ancestor that has one.
 */
@Environment(EnvType.CLIENT)
public final class Tooltips {

    /**
     * The pixel width at which non-item lines wrap.
     */
    private static final int WRAP = 300;
    private static final int BACKGROUND = 0xF0100010;
    private static final int BORDER_TOP = 0x505000FF;
    private static final int BORDER_BOTTOM = 0x5028007F;

    private Tooltips() {}

    public static void draw(DrawContext ctx, Widget hovered) {
        // The nearest ancestor that has anything to say.
        Widget source = hovered;
        while (source != null && !source.hasTooltip()) source = source.parent;
        // No widget in the chain has a tooltip, so nothing is drawn.
        if (source == null) return;

        // A tooltip that is a widget of its own needs laying out and drawing rather than reading
        // lines out of.
        Widget card = source.tooltipCard();
        if (card != null) {
            // The width is resolved against the canvas first, and the height against that width.
            int cardW = card.resolveWidth(ctx.canvas.width(), ctx.canvas.height());
            int cardH = card.resolveHeight(ctx.canvas.height(), cardW);
            if (source.tooltipCardFollows()) {
                // A following card sits beside the cursor.
                int mouseX = (int) ctx.mouseX;
                int mouseY = (int) ctx.mouseY;
                int cardX = mouseX + 9;
                // With a canvas 400 wide, the mouse at 350 and a card 60 wide, 359 + 60 + 1 > 400,
                // so the card moves to max(1, 350 - 13 - 60) = 277.
                if (cardX + cardW + 1 > ctx.canvas.width()) {
                    // Close to the right edge the card goes to the left instead.
                    cardX = Math.max(1, mouseX - 13 - cardW);
                }
                // The top sits 15 above the cursor, clamped to stay at least 1 pixel inside the
                // top and bottom edges.
                int cardY = Math.max(1, Math.min(mouseY - 15, ctx.canvas.height() - cardH - 1));
                card.layout(cardX, cardY, cardW, cardH);
                card.render(ctx);
                return;
            }
            // Otherwise the card is anchored below the widget, or above it when it does not fit.
            int below = source.y + source.h;
            // Below wins when the card fits there or when above would cross the top. A card too
            // tall for either space therefore goes below.
            boolean fitsBelow = below + cardH <= ctx.canvas.height() || source.y - cardH < 0;
            // A card that would overflow the right edge aligns its right edge with the widget's.
            // The next line then clamps x into 0 to canvas width minus cardW.
            int cardX = source.x + cardW > ctx.canvas.width() ? source.x + source.w - cardW : source.x;
            card.layout(Math.max(0, Math.min(cardX, ctx.canvas.width() - cardW)),
                    fitsBelow ? below : source.y - cardH, cardW, cardH);
            card.render(ctx);
            return;
        }

        class_327 font = DrawContext.font();
        List<class_5684> parts = new ArrayList<>();
        class_1799 stack = source.tooltipItem();
        // An empty stack is treated as no item at all.
        boolean item = stack != null && !stack.method_7960();
        boolean gap = false;
        List<class_2561> lines = item ? source.tooltipItemLines() : source.tooltipLines();
        // An item with no lines of its own falls back to class_437.method_25408 for the stack.
        if (item && lines == null) lines = class_437.method_25408(class_310.method_1551(), stack);
        for (class_2561 line : lines) {
            // Rows that resolved to nothing collapse to one break, not a run of them.
            boolean blank = line.getString().isBlank();
            // For example, text, blank, blank, text gives text, blank, text. A leading blank line
            // is kept, because gap starts false.
            if (blank && gap) continue;
            gap = blank;
            if (item) {
                // Item lines are not wrapped.
                parts.add(class_5684.method_32662(line.method_30937()));
            } else {
                List<class_5481> wrapped = font.method_1728(line, WRAP);
                // An empty line wraps to nothing. Adding an empty sequence keeps it as a row, so
                // it still takes vertical space.
                if (wrapped.isEmpty()) parts.add(class_5684.method_32662(class_5481.field_26385));
                for (class_5481 sequence : wrapped) {
                    parts.add(class_5684.method_32662(sequence));
                }
            }
        }
        // The item image goes after the first line, or first when there are no lines, because of
        // Math.min(1, size).
        if (item) stack.method_32347()
                .ifPresent(image -> parts.add(Math.min(1, parts.size()), class_5684.method_32663(image)));
        if (parts.isEmpty()) return;

        int width = 0;
        // A single part makes the box 2 pixels shorter than its row, so a row reporting 10 gives a
        // height of 8.
        int height = parts.size() == 1 ? -2 : 0;
        for (class_5684 part : parts) {
            width = Math.max(width, part.method_32664(font));
            height += part.method_32661();
        }
        int mouseX = (int) ctx.mouseX;
        int mouseY = (int) ctx.mouseY;
        int boxX = mouseX + 12;
        // The box starts 12 to the right of the cursor. If it would cross the right edge it moves
        // left of the cursor, but never past x = 4.
        if (boxX + width + 4 > ctx.canvas.width()) boxX = Math.max(4, mouseX - 16 - width);
        // The top sits 12 above the cursor, clamped to keep a 4-pixel margin at the top and
        // bottom.
        int boxY = Math.max(4, Math.min(mouseY - 12, ctx.canvas.height() - height - 4));

        class_332 graphics = ctx.graphics;
        int x = boxX;
        int y = boxY;
        int w = width;
        int h = height;
        graphics.method_51448().method_22903();
        // The background is drawn through method_51741 with the final copies of the box made
        // above.
        graphics.method_51741(() -> background(graphics, x, y, w, h));
        // The translation of 400 on z matches the z that background uses for its fills.
        graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        int rowY = y;
        // Two passes run over the same rows, first method_32665 and then method_32666. Both add 2
        // extra pixels after the first row, so the two passes line up.
        for (int i = 0; i < parts.size(); i++) {
            parts.get(i).method_32665(font, x, rowY, graphics.method_51448().method_23760().method_23761(),
                    graphics.method_51450());
            rowY += parts.get(i).method_32661() + (i == 0 ? 2 : 0);
        }
        rowY = y;
        for (int i = 0; i < parts.size(); i++) {
            parts.get(i).method_32666(font, x, rowY, graphics);
            rowY += parts.get(i).method_32661() + (i == 0 ? 2 : 0);
        }
        graphics.method_51448().method_22909();
    }

    /**
     * The box reaches 3 pixels past the content on every side; for x 10 and width 50, left is 7
     * and right is 63. One-pixel strips around the fill leave the outer corners undrawn. The side
     * columns take BORDER_TOP and BORDER_BOTTOM, the top row takes BORDER_TOP and the bottom row
     * takes BORDER_BOTTOM.
     */
    private static void background(class_332 g, int x, int y, int width, int height) {
        int left = x - 3;
        int top = y - 3;
        int right = x + width + 3;
        int bottom = y + height + 3;
        int z = 400;
        g.method_51737(left, top - 1, right, top, z, BACKGROUND);
        g.method_51737(left, bottom, right, bottom + 1, z, BACKGROUND);
        g.method_51737(left, top, right, bottom, z, BACKGROUND);
        g.method_51737(left - 1, top, left, bottom, z, BACKGROUND);
        g.method_51737(right, top, right + 1, bottom, z, BACKGROUND);
        g.method_33284(left, top + 1, left + 1, bottom - 1, z, BORDER_TOP, BORDER_BOTTOM);
        g.method_33284(right - 1, top + 1, right, bottom - 1, z, BORDER_TOP, BORDER_BOTTOM);
        g.method_51737(left, top, right, top + 1, z, BORDER_TOP);
        g.method_51737(left, bottom - 1, right, bottom, z, BORDER_BOTTOM);
    }
}
