/*
 * Paints one tooltip per call from the static draw method; it keeps no state between calls. Once
 * the source widget is found, a card is resolved, placed and rendered directly. Otherwise tooltip
 * components are built from the item stack or from wrapped text lines, then measured. The box is
 * positioned near the mouse inside the canvas. The background is handed to graphics as a callback,
 * and the components are painted in two passes.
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

/** Draws the hovered widget's tooltip. A widget with a tooltip card wins over text lines and is laid out and
	 * painted as a real widget instead. Walks up to the nearest ancestor with a tooltip, so hovering a row's
	 * child shows the row's tooltip. */
@Environment(EnvType.CLIENT)
public final class Tooltips {

	/**
	 * WRAP is the width limit passed when wrapping text lines.
	 */
	private static final int WRAP = 300, BACKGROUND = 0xF0100010, BORDER_TOP = 0x505000FF, BORDER_BOTTOM = 0x5028007F;


	private Tooltips() { }


	public static void draw(DrawContext context, Widget hovered) {
		Widget source = hovered;
		while (source != null && !source.hasTooltip()) {
			source = source.parent;
		}
		if (source == null) {
			return;
		}
		Widget card = source.tooltipCard();
		if (card != null) {
			// Width is resolved first because the height resolution takes it.
			int cardW = card.resolveWidth(context.canvas.width(), context.canvas.height());
			int cardH = card.resolveHeight(context.canvas.height(), cardW);
			int below = source.y + source.h;
			// The card goes below the source if it fits, or if placing it above would leave the
			// canvas top. Example: canvas 240, source y 200 h 20, cardH 50 gives 270 > 240 and 150
			// ≥ 0, so the card goes above at 150.
			boolean fits = below + cardH <= context.canvas.height() || source.y - cardH < 0;
			// x is kept inside the right edge and never below 0.
			card.layout(Math.max(0, Math.min(source.x, context.canvas.width() - cardW)),
					fits ? below : source.y - cardH, cardW, cardH);
			card.render(context);
			return;
		}
		class_327 font = DrawContext.font();
		List<class_5684> parts = new ArrayList<>();
		class_1799 stack = source.tooltipItem();
		// A non-empty item stack takes precedence; the text lines are then ignored.
		if (stack != null && !stack.method_7960()) {
			for (class_2561 line : class_437.method_25408(class_310.method_1551(), stack)) {
				parts.add(class_5684.method_32662(line.method_30937()));
			}
			// The image goes right after the first line, or first if there are no lines.
			stack.method_32347().ifPresent(image -> parts.add(Math.min(1, parts.size()),
					class_5684.method_32663(image)));
		} else {
			for (class_2561 line : source.tooltipLines()) {
				List<class_5481> wrapped = font.method_1728(line, WRAP);
				// A line that wraps to nothing still adds an empty row, so blank lines keep their
				// height.
				if (wrapped.isEmpty()) {
					parts.add(class_5684.method_32662(class_5481.field_26385));
				}
				for (class_5481 part : wrapped) {
					parts.add(class_5684.method_32662(part));
				}
			}
		}
		if (parts.isEmpty()) {
			return;
		}
		// A single row starts 2 px short. During painting, only rows after the first are pushed
		// down by 2.
		int width = 0, height = parts.size() == 1 ? -2 : 0;
		for (class_5684 part : parts) {
			width = Math.max(width, part.method_32664(font));
			height += part.method_32661();
		}
		int mouseX = (int) context.mouseX, mouseY = (int) context.mouseY;
		// The box starts 12 px right of the cursor. If its right edge plus 4 would pass the
		// canvas, it flips to the left. Example: canvas 320, mouse 280, width 60 gives 356 > 320,
		// so x = max(4, 204) = 204.
		int boxX = mouseX + 12;
		if (boxX + width + 4 > context.canvas.width()) {
			boxX = Math.max(4, mouseX - 16 - width);
		}
		// The box starts 12 px above the cursor and is clamped 4 px inside the top and bottom
		// edges.
		int boxY = Math.max(4, Math.min(mouseY - 12, context.canvas.height() - height - 4));
		class_332 graphics = context.graphics;
		// These are effectively final copies so the background lambda can capture them.
		int left = boxX, top = boxY, boxW = width, boxH = height;
		graphics.method_51448().method_22903();
		graphics.method_51741(() -> background(graphics, left, top, boxW, boxH));
		graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);
		int rowY = top;
		// Two passes over the same rows; both must advance rowY identically or the passes fall out
		// of line.
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).method_32665(font, left, rowY, graphics.method_51448().method_23760().method_23761(),
					graphics.method_51450());
			rowY += parts.get(i).method_32661() + (i == 0 ? 2 : 0);
		}
		rowY = top;
		for (int i = 0; i < parts.size(); i++) {
			parts.get(i).method_32666(font, left, rowY, graphics);
			rowY += parts.get(i).method_32661() + (i == 0 ? 2 : 0);
		}
		graphics.method_51448().method_22909();
	}


	/** The vanilla tooltip look: dark translucent box with a gradient edge. */
	private static void background(class_332 graphics, int x, int y, int width, int height) {
		// The frame reaches 3 px beyond the content. The outer one-pixel strips stop short of the
		// corners, and the gradient edges sit inside them.
		int left = x - 3, top = y - 3, right = x + width + 3, bottom = y + height + 3;
		graphics.method_51737(left, top - 1, right, top, 400, BACKGROUND);
		graphics.method_51737(left, bottom, right, bottom + 1, 400, BACKGROUND);
		graphics.method_51737(left, top, right, bottom, 400, BACKGROUND);
		graphics.method_51737(left - 1, top, left, bottom, 400, BACKGROUND);
		graphics.method_51737(right, top, right + 1, bottom, 400, BACKGROUND);
		graphics.method_33284(left, top + 1, left + 1, bottom - 1, 400, BORDER_TOP, BORDER_BOTTOM);
		graphics.method_33284(right - 1, top + 1, right, bottom - 1, 400, BORDER_TOP, BORDER_BOTTOM);
		graphics.method_51737(left, top, right, top + 1, 400, BORDER_TOP);
		graphics.method_51737(left, bottom - 1, right, bottom, 400, BORDER_BOTTOM);
	}
}
