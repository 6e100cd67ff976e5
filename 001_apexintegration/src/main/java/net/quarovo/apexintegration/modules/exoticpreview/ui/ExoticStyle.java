package net.quarovo.apexintegration.modules.exoticpreview.ui;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticUi;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Exotic Pok&#233;mon presentation rules shared by the exotic menu pages: name gradients, accent stops, tints,
 * Pok&#233;dex-number and date formatting, and the tag icons.
 */
@Environment(EnvType.CLIENT)
public final class ExoticStyle {

    public static final int LEGENDARY = -865972;
    public static final int RIDEABLE = -8726544;
    public static final int MISSING = -34243;
    /// Alpha used for accent tints.
    public static final int TINT_ALPHA = 56;

    private ExoticStyle() {
    }

    /// Colour {@code text} per code point along {@code stops}.
    public static class_5250 gradient(String text, int[] stops) {
        class_5250 out = class_2561.method_43473();
        // Text is coloured by code point, so surrogate pairs are never split across two colours.
        int count = text.codePointCount(0, text.length());
        int at = 0;
        for (int i = 0; i < text.length();) {
            int codePoint = text.codePointAt(i);
            // The first code point gets 0 and the last gets 1. For "Abc": 0, 0.5, 1. A single code
            // point gets 0, which avoids dividing by zero. Empty text gives an empty component.
            float t = count <= 1 ? 0f : (float) at / (count - 1);
            // Alpha is dropped; only the RGB part is used as the text colour.
            out.method_10852(class_2561.method_43470(new String(Character.toChars(codePoint))).method_54663(ExoticUi.colorAt(stops, t) & 0xFFFFFF));
            i += Character.charCount(codePoint);
            at++;
        }
        return out;
    }

    /// The category name, rendered in its own gradient.
    public static class_5250 name(ExoticCatalog.Category category) {
        return gradient(category.displayName, category.gradient);
    }

    /// The stops a name draws with: a variant's own gradient, otherwise the category's.
    public static int[] nameStops(ExoticCatalog.Category category, @Nullable ExoticCatalog.Variant variant) {
        return variant == null ? category.gradient : variant.gradient;
    }

    /// The stops accents draw with: a variant's accent, otherwise the category's gradient.
    public static int[] accentStops(ExoticCatalog.Category category, @Nullable ExoticCatalog.Variant variant) {
        // Unlike nameStops(), a variant uses its accent array here rather than its gradient.
        return variant == null ? category.gradient : variant.accent;
    }

    /// {@code 3} -> {@code "#003"}: the Pok&#233;dex number text.
    public static String dex(int number) {
        // Numbers are padded to three digits but never cut: 3 becomes "#003", and 1000 stays
        // "#1000".
        return "#" + String.format(Locale.ROOT, "%03d", number);
    }

    /// {@code LocalDate} -> {@code "May '08"}.
    public static String shortDate(LocalDate date) {
        return date.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
            + " '" + String.format(Locale.ROOT, "%02d", date.getYear() % 100);
    }

    /// Same colour, new alpha.
    public static int alpha(int colour, int alpha) {
        // alpha must be 0..255; higher bits are shifted out. With TINT_ALPHA, the top byte is
        // 0x38.
        return (alpha << 24) | (colour & 0xFFFFFF);
    }

    /**
     * Shows up to two tag icons and the shiny tag; the tag pane is hidden when there is neither a tag nor shiny.
     */
    public static void tags(Ui ui, List<String> tags, boolean shiny) {
        ui.find("pane-tags", Widget.class).visible(!tags.isEmpty() || shiny);
        // There are only two tag tiles. Tags beyond the second are not shown, and any unused tile
        // is hidden.
        for (int i = 0; i < 2; i++) {
            boolean shown = i < tags.size();
            Icon tile = ui.find("tag" + (i + 1), Icon.class);
            tile.visible(shown);
            if (shown) {
                // The tag name picks the texture: tag "x" loads menus:textures/font/tags/x.png.
                tile.src(class_2960.method_60655("menus", "textures/font/tags/" + tags.get(i) + ".png"));
            }
        }
        ui.find("tag-shiny", Widget.class).visible(shiny);
    }
}
