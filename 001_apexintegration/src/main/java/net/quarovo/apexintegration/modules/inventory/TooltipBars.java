package net.quarovo.apexintegration.modules.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4597;
import net.minecraft.class_5684;

import org.joml.Matrix4f;

/**
 * Renders tooltip lines made of progress-bar glyphs, optionally followed by a
 * percentage, as a drawn progress bar.
 */
@Environment(EnvType.CLIENT)
public final class TooltipBars {

    private static final String BAR_CHARS = "\u2758\u2759\u275a"; // ❘ ❙ ❚ - any mix = progress bar
    /**
     * Matches a trailing number with an optional "." or "," decimal and then "%". For example, "❚❚
     * 45,5%" captures "45,5".
     */
    private static final Pattern PERCENT = Pattern.compile("\\s*(\\d+(?:[.,]\\d+)?)%\\s*$");
    /**
     * Minimum number of bar glyphs for a line to be drawn as a bar.
     */
    private static final int MIN_CHARS = 10;
    /**
     * The bar never shrinks below 20 px, even for short lines.
     */
    private static final int MIN_WIDTH = 20;
    private static final int GAP = 4;
    private static final int OUTLINE = 0xFF000000;
    private static final int TRACK = 0xFF333333; // Neutral dark grey.
    /**
     * Has no alpha. Opacity is OR'd in when drawing.
     */
    private static final int GREEN = 0x55FF55; // Fill for a completed grey bar.
    private static final int PERCENT_COLOUR = 0xFFAAAAAA; // Gray.

    private TooltipBars() {}

    /**
     * @return the tooltip's line list with every progress-bar line converted to a drawn bar, or {@code null} if there are no such lines
     */
    public static List<class_5684> components(List<class_2561> lines) {
        // Returns null when no line is a bar, leaving callers to keep the default tooltip.
        List<class_5684> components = new ArrayList<>(lines.size());
        boolean any = false;
        for (class_2561 line : lines) {
            class_5684 bar = bar(line);
            any |= bar != null;
            components.add(bar != null ? bar : class_5684.method_32662(line.method_30937()));
        }
        return any ? components : null;
    }

    private static class_5684 bar(class_2561 line) {
        String text = line.getString();
        Matcher percent = PERCENT.matcher(text);
        boolean hasPercent = percent.find();
        String head = hasPercent ? text.substring(0, percent.start()) : text;

        int count = 0;
        // Private-use characters (U+E000 to U+F8FF) are allowed and ignored. Any other character,
        // including a space inside the bars, rejects the line.
        for (char c : head.toCharArray()) {
            if (BAR_CHARS.indexOf(c) >= 0)
                count++;
            else if (c < '\uE000' || c > '\uF8FF') // Any character outside the private use area = not a bar.
                return null;
        }
        if (count < MIN_CHARS)
            return null;

        // Per-glyph colour.
        List<Integer> colours = new ArrayList<>();
        // Adds one colour per bar glyph, in order, so the list holds at least MIN_CHARS entries
        // and getFirst cannot fail. Unstyled glyphs count as white.
        line.method_27658((style, part) -> {
            for (char c : part.toCharArray())
                if (BAR_CHARS.indexOf(c) >= 0)
                    colours.add(style.method_10973() == null ? 0xFFFFFF : style.method_10973().method_27716());
            return Optional.empty();
        }, class_2583.field_24360);
        // The fill is the leading run of glyphs sharing the first colour. For example, 7 green
        // followed by 13 grey gives 7/20 = 0.35.
        int complete = colours.getFirst();
        int filled = 0;
        while (filled < colours.size() && colours.get(filled) == complete)
            filled++;

        float frac;
        // An explicit percent overrides the glyph ratio. "12.5%" gives 0.125, and values outside 0
        // to 100 are clamped below.
        if (hasPercent) {
            frac = Float.parseFloat(percent.group(1).replace(',', '.')) / 100f;
        }
        else
            frac = filled < colours.size() ? (float) filled / colours.size()
                    : (grey(complete) ? 0f : 1f); // A uniform grey bar reads as empty, any other uniform colour as full.
        // A uniform grey bar is filled green. It only shows when a percent supplies the fraction.
        int fill = filled >= colours.size() && grey(complete) ? GREEN : complete;
        return new Bar(line, Math.max(0f, Math.min(1f, frac)), fill,
                hasPercent ? percent.group(1) + "%" : "");
    }

    /**
     * Whether the colour is a grey darker than 0xC0.
     */
    private static boolean grey(int colour) {
        // Requires equal channels each below 0xC0. 0xAAAAAA passes; 0xCCCCCC does not.
        int r = colour >> 16 & 0xFF, g = colour >> 8 & 0xFF, b = colour & 0xFF;
        return r == g && g == b && r < 0xC0;
    }

    /**
     * Per-channel linear blend with alpha forced opaque. For example, mix(0xFF55FF55, white, 0.4)
     * gives 0xFF99FF99.
     */
    private static int mix(int from, int to, float amount) {
        int r = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * amount);
        int g = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * amount);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * amount);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * The drawn bar. It spans the line's width minus the percent text, which is drawn right after it.
     */
    private record Bar(class_2561 line, float frac, int colour, String percent) implements class_5684 {

        private int barWidth(class_327 font) {
            int text = font.method_27525(line);
            // Bar plus gap plus percent fills the original line's width unless the 20 px minimum
            // applies.
            return percent.isEmpty() ? Math.max(MIN_WIDTH, text) : Math.max(MIN_WIDTH, text - font.method_1727(percent) - GAP);
        }

        @Override
        public int method_32661() {
            // 3 px taller than the 7 px bar, leaving space between tooltip lines.
            return 10;
        }

        @Override
        public int method_32664(class_327 font) {
            return barWidth(font) + (percent.isEmpty() ? 0 : GAP + font.method_1727(percent));
        }

        @Override
        public void method_32665(class_327 font, int x, int y, Matrix4f matrix, class_4597.class_4598 buffers) {
            // The text pass draws only the percent. The bar itself is drawn in the graphics pass.
            if (percent.isEmpty())
                return;
            font.method_27521(percent, x + barWidth(font) + GAP, y, PERCENT_COLOUR, true, matrix, buffers,
                    class_327.class_6415.field_33993, 0, 0xF000F0);
        }

        @Override
        public void method_32666(class_327 font, int x, int y, class_332 graphics) {
            int w = barWidth(font), h = 7;
            int fill = OUTLINE | colour;
            graphics.method_25294(x, y, x + w, y + h, OUTLINE);
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, TRACK);
            // Inner width times fraction, truncated. For example, w=100 and 0.35 give 98*0.35 = 34
            // px.
            int filled = (int) ((w - 2) * frac);
            if (filled <= 0)
                return;
            graphics.method_25294(x + 1, y + 1, x + 1 + filled, y + h - 1, fill);
            // Rows 1 and 5 of the 5 inner rows get a lighter and a darker shade of the fill.
            graphics.method_25294(x + 1, y + 1, x + 1 + filled, y + 2, mix(fill, 0xFFFFFFFF, 0.4f)); // Lit edge
            graphics.method_25294(x + 1, y + 5, x + 1 + filled, y + h - 1, mix(fill, OUTLINE, 0.3f)); // Shaded edge
        }
    }
}
