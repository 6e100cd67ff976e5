package net.quarovo.apexintegration.modules.wardrobe.ui;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;

/**
 * Presentation helpers for wardrobe UIs.
 */
@Environment(EnvType.CLIENT)
public final class WardrobeText {
    private WardrobeText() {}

    /**
     * The chat name: the styled pin glyph and a space, when a glyph is given, followed by the
     * profile's chat suffix. Returns the plain name when there is no profile or its suffix is empty.
     */
    public static class_2561 chatName(String pinGlyph, class_2561 plainName) {
        WardrobeProfilePacket profile = WardrobeCache.profile();
        if (profile == null || profile.chatAfter().getString().isEmpty()) return plainName;
        class_5250 out = class_2561.method_43473();
        if (!pinGlyph.isEmpty()) out.method_10852(MenuGlyphs.styled(pinGlyph)).method_27693(" ");
        return out.method_10852(profile.chatAfter());
    }

    /** The line with every bold flag cleared, colours and formatting kept intact. */
    public static class_2561 unbold(class_2561 text) {
        class_5250 out = class_2561.method_43473();
        text.method_27658((style, part) -> {
            out.method_10852(class_2561.method_43470(part).method_27696(style.method_10982(false)));
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** Substitutes named values with styled components slotted into the line, each keeping its place. */
    public static class_2561 fill(class_2561 line, Map<String, class_2561> values) {
        class_5250 out = class_2561.method_43473();
        // Each styled run is scanned on its own, so a key split across two runs is left as plain
        // text.
        line.method_27658((style, text) -> {
            int i = 0;
            while (i < text.length()) {
                int at = -1;
                String found = null;
                // The earliest match in the run wins; when two keys start at the same index, the
                // one the map iterates first is used.
                for (String key : values.keySet()) {
                    int x = text.indexOf(key, i);
                    if (x >= 0 && (at < 0 || x < at)) { at = x; found = key; }
                }
                if (found == null) break;
                if (at > i) out.method_10852(class_2561.method_43470(text.substring(i, at)).method_27696(style));
                out.method_10852(values.get(found));
                i = at + found.length();
            }
            if (i < text.length()) out.method_10852(class_2561.method_43470(text.substring(i)).method_27696(style));
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** Drops a leading private-use glyph and the spaces after it, keeping the rest of the line. */
    public static class_2561 unsigned(class_2561 line) {
        class_5250 out = class_2561.method_43473();
        // Held in an array because the lambda cannot assign a local, and the phase must carry
        // across runs so spaces in a later run are still dropped.
        final int[] phase = {0}; // 0 undecided, 1 skipping spaces after the glyph, 2 past the glyph
        line.method_27658((style, text) -> {
            int i = 0;
            if (phase[0] == 0 && !text.isEmpty()) {
                int cp = Character.codePointAt(text, 0);
                // Only a private-use code point counts as the glyph; charCount steps over both
                // halves of a surrogate pair.
                boolean glyph = Character.getType(cp) == Character.PRIVATE_USE;
                phase[0] = glyph ? 1 : 2;
                if (glyph) i += Character.charCount(cp);
            }
            if (phase[0] == 1) {
                while (i < text.length() && text.charAt(i) == ' ') i++;
                // An all-space run leaves the phase at 1, so leading spaces of the next run are
                // skipped too.
                if (i < text.length()) phase[0] = 2;
            }
            if (i < text.length()) out.method_10852(class_2561.method_43470(text.substring(i)).method_27696(style));
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /**
     * The day is taken in the client's default time zone, so one instant can show as different
     * dates on different machines.
     */
    public static String date(long millis) {
        return classic(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    public static String day(long epochDay) {
        return classic(LocalDate.ofEpochDay(epochDay));
    }

    /**
     * Formats as short English month, ordinal day and two-digit year; 2 March 2025 gives "Mar 2nd
     * '25".
     */
    private static String classic(LocalDate date) {
        int day = date.getDayOfMonth();
        // The teens 11, 12 and 13 take "th" before the last-digit rule applies, giving 11th but
        // 21st, 22nd and 23rd.
        String suffix = (day >= 11 && day <= 13) ? "th" : switch (day % 10) {
            case 1 -> "st";
            case 2 -> "nd";
            case 3 -> "rd";
            default -> "th";
        };
        return date.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
                + " " + day + suffix + " '" + (date.getYear() - 2000);
    }

    /** Parses a #RRGGBB string, or -1 when it is not one. */
    public static int rgb(String hex) {
        // The leading '#' is optional, so "ff8800" and "#ff8800" both give 0xFF8800 (16746496).
        String value = hex.startsWith("#") ? hex.substring(1) : hex;
        if (value.length() != 6) return -1;
        try {
            return Integer.parseInt(value, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A copy of the stack dyed in the given colour, untouched when the colour is invalid or the stack empty. */
    public static class_1799 dyed(class_1799 stack, String hex) {
        int rgb = rgb(hex);
        // -1 cannot collide with a real colour, because six hex digits only span 0 to 0xFFFFFF.
        if (rgb < 0 || stack.method_7960()) return stack;
        class_1799 out = stack.method_7972();
        out.method_57379(class_9334.field_49644, new class_9282(rgb, false));
        return out;
    }
}
