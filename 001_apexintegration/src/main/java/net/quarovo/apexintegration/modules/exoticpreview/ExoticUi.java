/*
 * Paints borders, segmented gradient lines and text through the graphics context, and supplies the
 * colour maths behind them. drawGradientLine splits a line into flat segments and colours each by
 * colorAt, which finds the two neighbouring stops around a position in 0..1 and blends them with
 * mix, a per-channel ARGB interpolation. formatReleaseDate builds a month, ordinal day and
 * two-digit year. The helpers keep no state; font() fetches the client's font on each call.
 */
package net.quarovo.apexintegration.modules.exoticpreview;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/**
 * Small paint helpers shared by the Exotic Pok&#233;mon screens. Everything draws through the vanilla
 * {@code class_332} graphics context.
 */
@Environment(EnvType.CLIENT)
public class ExoticUi {

    public static final int COLOR_PANEL = -133361385;
    public static final int COLOR_SUBTLE = -6642510;
    public static final int COLOR_CHIP_BORDER = -13352881;
    public static final int[] ACCENT_GRADIENT = { -5625155, -1005574 };

    private ExoticUi() {
    }

    public static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Top and bottom rows span the full width; the side columns skip the corner pixels so none is
     * filled twice.
     */
    public static void drawBorder(class_332 graphics, int x, int y, int width, int height, int color) {
        graphics.method_25294(x, y, x + width, y + 1, color);
        graphics.method_25294(x, y + height - 1, x + width, y + height, color);
        graphics.method_25294(x, y + 1, x + 1, y + height - 1, color);
        graphics.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /// Draws a one-pixel horizontal line whose colour slides along {@code stops}, built from up to 32 flat
    /// segments.
    public static void drawGradientLine(class_332 graphics, int x, int y, int width, int[] stops) {
        // Never more segments than pixels, and at least one, so a zero width draws one empty fill.
        int segments = Math.max(1, Math.min(width, 32));
        for (int i = 0; i < segments; i++) {
            // Integer division spreads the remainder: width 10 with 3 segments gives edges 0, 3,
            // 6, 10.
            int x1 = x + width * i / segments;
            int x2 = x + width * (i + 1) / segments;
            // Each segment takes the colour at its own centre.
            graphics.method_25294(x1, y, x2, y + 1, colorAt(stops, (i + 0.5F) / segments));
        }
    }

    public static void drawText(class_332 graphics, class_2561 text, int x, int y, int color) {
        graphics.method_51430(font(), text.method_30937(), x, y, color, false);
    }

    /// {@code LocalDate} -> {@code "May 13th '08"}, with an English ordinal suffix on the day.
    public static String formatReleaseDate(LocalDate date) {
        int day = date.getDayOfMonth();
        String suffix;
        // Days 11 to 13 take "th" even though they end in 1, 2 or 3.
        if (day % 100 >= 11 && day % 100 <= 13) {
            suffix = "th";
        } else {
            suffix = switch (day % 10) {
                case 1 -> "st";
                case 2 -> "nd";
                case 3 -> "rd";
                default -> "th";
            };
        }
        return date.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH)
            + " " + day + suffix+ " '" + String.format(Locale.ROOT, "%02d", date.getYear() % 100);
    }

    public static int colorAt(int[] stops, float t) {
        if (stops.length == 1) {
            return stops[0];
        }
        float scaled = class_3532.method_15363(t, 0f, 1f) * (stops.length - 1);
        // Clamping keeps the last pair at t = 1: with 3 stops, scaled is 2, index 1, fraction 1,
        // giving stops[2].
        int index = Math.min((int) scaled, stops.length - 2);
        return mix(stops[index], stops[index + 1], scaled - index);
    }

    /// Per-channel ARGB lerp.
    public static int mix(int from, int to, float t) {
        float k = class_3532.method_15363(t, 0f, 1f);
        // The unsigned shift keeps alpha in 0..255 for colours whose sign bit is set.
        int a = Math.round(class_3532.method_16439(k, from >>> 24 & 0xFF, to >>> 24 & 0xFF));
        int r = Math.round(class_3532.method_16439(k, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int g = Math.round(class_3532.method_16439(k, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int b = Math.round(class_3532.method_16439(k, from & 0xFF, to & 0xFF));
        return a << 24 | r << 16 | g << 8 | b;
    }
}
