package net.quarovo.apexintegration.modules.profile.ui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;

/**
 * Shared colours, texture paths, number formatting and text helpers for the profile menu.
 */
@Environment(EnvType.CLIENT)
public final class ProfileStyle {
    private ProfileStyle() {
    }

    /// Named colours shared across the screens (0xAARRGGBB).
    public static final int TEXT = 0xFFFFFFFF;
    public static final int NAME = 0xFFFFFF55;
    public static final int PALE = 0xFFBFE1FF;
    public static final int DIM = 0xFF8FB3D9;
    public static final int FAINT = 0xFF6F9CC9;
    public static final int GOLD = 0xFFFFD84A;
    public static final int AQUA = 0xFF55FFFF;
    public static final int GREEN = 0xFF55FF55;
    public static final int RED = 0xFFFF5555;
    public static final int PURPLE = 0xFFE9A8FF;
    public static final int ORANGE = 0xFFFFAA00;

    // Texture paths; a "[x,y,w,h]/WxH" suffix picks a region of the sheet.
    private static final String PROFILE_ART = "menus:textures/font/gui/misc/profile.png";
    /**
     * Example: [138,73,16,16]/256x256 is the 16×16 cell at x 138, y 73 of a 256×256 sheet.
     */
    public static final String DISCORD = PROFILE_ART + "[138,73,16,16]/256x256";
    public static final String INFO = "menus:textures/font/gui/overlays/info.png";

    /** A number with US thousands grouping. */
    public static String grouped(final long value) {
        // Always uses US grouping whatever the client locale. Example: 1234567 gives "1,234,567".
        return NumberFormat.getIntegerInstance(Locale.US).format(value);
    }

    /** A number with at most two decimals and no trailing zeros (18.60 → {@code 18.6}, 26 → {@code 26}). */
    public static String trimmed(final double value) {
        // US symbols keep the decimal separator a period in every locale.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * The share for a "Top X%" line, never below 0.1: whole numbers from 10 up, one decimal below.
     */
    public static String topShare(final double percentile) {
        // Values under 10 are rounded to one decimal before formatting. Examples: 0.04 gives
        // "0.1", 3.14 gives "3.1", 12.5 gives "13". A value of 9.96 rounds to 10.0 and prints "10"
        // through trimmed.
        final double top = Math.max(0.1, percentile);
        return top >= 10.0
                ? Long.toString(Math.round(top))
                : trimmed(Math.round(top * 10.0) / 10.0);
    }
    /** The cached pill glyph for {@code key}, or {@code fallback} when there is none. */
    public static class_2561 tag(final String key, final class_2561 fallback) {
        final String glyph = MenuGlyphs.get("pill:" + key);
        return glyph.isEmpty() ? fallback : MenuGlyphs.styled(glyph);
    }

    public static final String CHECK = "items:textures/icons_2/check_green.png";
    public static final String CROSS = "items:textures/icons_2/cross_red.png";
    public static final String LEADERBOARD = "items:textures/icons_2/trophy_red.png";
    public static final String PIN = "items:textures/icons_2/pinpoint.png";
    public static final String BADGES = "menus:textures/font/badges/badges.png";
    public static final String COLLECTIONS = "items:textures/icons_2/cosmetics.png";

    public static final String PLUS = "items:textures/gui/plus.png";
    public static final String LOCK = "items:textures/gui/locked.png";

    /** A crown icon by tier; negative tiers use tier 0. */
    public static class_2960 crown(final int tier) {
        return class_2960.method_60655("menus",
                "textures/font/badges/crowns/" + Math.max(0, tier) + ".png");
    }

    /** An anchor icon by tier; negative tiers use tier 0. */
    public static class_2960 anchor(final int tier) {
        return class_2960.method_60655("menus",
                "textures/font/badges/anchors/" + Math.max(0, tier) + ".png");
    }

    /** The Style icon (a diamond) by tier; negative tiers use tier 0. */
    public static class_2960 bow(final int tier) {
        return class_2960.method_60655("menus",
                "textures/font/badges/diamonds/" + Math.max(0, tier) + ".png");
    }

    /** A tier's badge art. */
    public static class_2960 tierBadge(final String tierId) {
        return class_2960.method_60655("items", "textures/badges/" + tierId + "_badge.png");
    }

    /** One category tile's icon: an 18px cell of the profile sheet, one per tile index. */
    public static String tileIcon(final int tile) {
        // Cells sit side by side from x 48. Example: tile 0 is at x 48, tile 2 at x 84.
        return PROFILE_ART + "[" + (48 + 18 * tile) + ",93,18,18]/256x256";
    }

    /** A "namespace:path" id as a texture location. */
    public static class_2960 texture(final String path) {
        return class_2960.method_60654(path);
    }

    /** An indicator texture by name. */
    public static class_2960 indicator(final String name) {
        return class_2960.method_60655("items", "textures/indicators/" + name + ".png");
    }

    /** A glyph followed by a grouped number in the given colour. */
    public static class_5250 glyphNumber(final String glyph, final long value, final int colour) {
        return class_2561.method_43473()
                .method_10852(MenuGlyphs.styled(glyph))
                .method_10852(class_2561.method_43470(grouped(value)).method_54663(colour));
    }

    /** A label followed by a value, each in its own colour. */
    public static class_5250 pair(final class_2561 name, final int nameColour, final class_2561 value,
            final int valueColour) {
        return class_2561.method_43473()
                .method_10852(name.method_27661().method_54663(nameColour))
                .method_10852(value.method_27661().method_54663(valueColour));
    }

    /**
     * A level as its bracket glyph (one per ten levels, the last covering 80 and up; none if not
     * cached) followed by the number in {@link #TEXT}.
     */
    public static class_5250 level(final String kind, final int level) {
        // Integer division truncates toward zero and is then clamped. Examples: 37 gives bracket
        // 3, 95 gives 8, and -15 gives -1, clamped to 0.
        final String glyph = MenuGlyphs.get("pill:" + kind + "_" + Math.clamp(level / 10, 0, 8));
        final class_5250 out = class_2561.method_43473();
        if (!glyph.isEmpty()) {
            out.method_10852(MenuGlyphs.styled(glyph));
        }
        return out.method_10852(class_2561.method_43470(Integer.toString(level)).method_54663(TEXT));
    }

    /**
     * Index 0 is blank so that roman(0) prints nothing.
     */
    private static final String[] ROMAN = {
            "", "I", "II", "III", "IV", "V",
            "VI", "VII", "VIII", "IX", "X"
    };

    /// The colour of each non-blank character of the text, in order; uncoloured ones count as
    /// {@link #TEXT}.
    public static List<Integer> colours(final class_2561 bucket) {
        final List<Integer> colours = new ArrayList<>();
        // Returning empty keeps the visitor going through every styled part. The base style is the
        // empty style.
        bucket.method_27658((style, text) -> {
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    // The colour is read as RGB only. The alpha of TEXT is dropped later, because
                    // tinted() masks each channel.
                    colours.add(style.method_10973() == null ? TEXT : style.method_10973().method_27716());
                }
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return colours;
    }

    /** Roman numeral for 0-10 (0 is blank); other values fall back to a plain number. */
    public static String roman(final int value) {
        return value >= 0 && value < ROMAN.length ? ROMAN[value] : Integer.toString(value);
    }
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MMM d", Locale.US);

    /** Month and day with an ordinal suffix (e.g. "Mar 3rd"); blank for no date. */
    public static String day(final long epochMillis) {
        // Zero or negative millis means "no date".
        if (epochMillis <= 0L) {
            return "";
        }
        // Both the day and the formatted text use the system zone, so the suffix always matches
        // the printed day.
        final int day = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).getDayOfMonth();
        // 11, 12 and 13 take "th". Otherwise the last digit decides, so 21 is "21st", 22 is "22nd"
        // and 23 is "23rd".
        final String suffix = day >= 11 && day <= 13 ? "th" : switch (day % 10) {
            case 1 -> "st";
            case 2 -> "nd";
            case 3 -> "rd";
            default -> "th";
        };
        return Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).format(MONTH_DAY) + suffix;
    }

    /**
     * Paints {@code text} as a gradient through the character colours of {@code bucket}. A single
     * colour, or text shorter than two characters, gives solid text; an uncoloured bucket gives
     * {@link #TEXT}.
     */
    public static class_5250 tinted(final String text, final class_2561 bucket) {
        final List<Integer> palette = colours(bucket);
        // Code points keep surrogate pairs together as one glyph.
        final int[] glyphs = text.codePoints().toArray();
        if (palette.isEmpty()) {
            palette.add(TEXT);
        }
        // The gradient needs at least two distinct colours and two glyphs. Anything else falls
        // through to solid text.
        final boolean faithful = palette.stream().distinct().count() != 1 && glyphs.length >= 2;
        if (faithful) {
            final class_5250 out = class_2561.method_43473();
            for (int i = 0; i < glyphs.length; i++) {
                // Spreads the glyphs evenly over the palette. Example: 5 glyphs over 3 colours put
                // glyph 0 at colour 0, glyph 2 at colour 1 and glyph 4 at colour 2. Glyph 1 lands
                // at 0.5, halfway between colours 0 and 1.
                final float at = (float) i / (glyphs.length - 1) * (palette.size() - 1);
                final int lower = Math.min((int) at, palette.size() - 1);
                final int a = palette.get(lower);
                // On the last glyph both ends are the last colour, which keeps the index inside
                // the palette.
                final int b = palette.get(Math.min(lower + 1, palette.size() - 1));
                final float t = at - lower;
                final int red = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
                final int green = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
                final int blue = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
                // The colour is rebuilt from RGB only, without alpha.
                out.method_10852(class_2561.method_43470(Character.toString(glyphs[i])).method_54663(red << 16 | green << 8 | blue));
            }
            return out;
        }
        // Solid text uses the first character's colour, or TEXT for an uncoloured bucket.
        return class_2561.method_43470(text).method_54663(palette.getFirst());
    }

}
