package net.quarovo.apexintegration.modules.gts;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;

/** Number and text formatting shared by the panel and its notifications. */
@Environment(EnvType.CLIENT)
public final class GtsFormat {
    private GtsFormat() {
    }

    // Panel colours.
    public static final int GOLD = 0xFFD84A;
    public static final int GOOD = 0x55FF55;
    public static final int BAD = 0xFF5555;
    public static final int WHITE = 0xFFFFFF;
    public static final int PALE = 0xBFE1FF;
    public static final int DIM = 0x8FB3D9;
    public static final int NAME = 0xFFFF55;

    public static final int ORANGE = 0xFFAA00;

    public static final int TEXTURE = 0xFF8FD0;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("MMM d, HH:mm", Locale.US);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d", Locale.US);

    /**
     * Builds text from a string, turning {@code <tr:key>} tags into
     * translations and keeping everything else as plain text.
     */
    public static class_5250 text(String message) {
        class_5250 out = class_2561.method_43473();
        Matcher tag = TRANSLATION.matcher(message);
        int at = 0;
        while (tag.find()) {
            // Text around the tags stays plain, e.g. "Sold <tr:a.b> now" gives "Sold ", the
            // translation of a.b, then " now". The key needs at least one character, so "<tr:>"
            // stays literal.
            if (tag.start() > at) {
                out.method_27693(message.substring(at, tag.start()));
            }
            out.method_10852(class_2561.method_43471(tag.group(1)));
            at = tag.end();
        }
        if (at < message.length()) {
            out.method_27693(message.substring(at));
        }
        return out;
    }

    private static final Pattern TRANSLATION = Pattern.compile("<tr:([^>]+)>");

    /**
     * Expands a component whose literal pieces may carry {@code <tr:key>} tags,
     * keeping the style of every piece intact.
     */
    public static class_5250 text(class_2561 message) {
        class_5250 out = class_2561.method_43473();

        // Walked piece by piece so each piece keeps its own style.
        message.method_27658((style, piece) -> {
            out.method_10852(text(piece).method_27696(style));
            return Optional.empty();
        }, class_2583.field_24360);

        return out;
    }

    /** A duration as translated text in days, hours or minutes. */
    public static class_2561 duration(long millis) {
        // Negative durations clamp to 0, and minutes truncate: 90,000 ms is 1 minute. 1,620
        // minutes gives 27 hours, shown as 1 day 3 hours.
        long minutes = Math.max(0, millis / 60_000);
        if (minutes < 1) {
            return class_2561.method_43471("gts.time.under_minute");
        }
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) {
            return hours % 24 == 0
                    ? class_2561.method_43469("gts.time.days", days)
                    : class_2561.method_43469("gts.time.days_hours", days, hours % 24);
        }
        if (hours > 0) {
            return minutes % 60 == 0
                    ? class_2561.method_43469("gts.time.hours", hours)
                    : class_2561.method_43469("gts.time.hours_minutes", hours, minutes % 60);
        }
        return class_2561.method_43469("gts.time.minutes", minutes);
    }

    /** Time left until a stamp. */
    public static class_2561 left(long expiresAt) {
        return duration(expiresAt - System.currentTimeMillis());
    }

    /** Time since a stamp. */
    public static class_2561 ago(long at) {
        long since = System.currentTimeMillis() - at;
        // Anything under a minute, or in the future, reads as just now.
        if (since < 60_000) {
            return class_2561.method_43471("gts.time.just_now");
        }
        return class_2561.method_43469("gts.time.ago", duration(since));
    }

    /** How long something has stood, in whole hours under a day, else whole days. */
    public static String age(long at) {
        // Whole hours, truncated: 50 hours shows as 2 days.
        long hours = Math.max(0, (System.currentTimeMillis() - at) / 3_600_000);
        return hours < 24
                ? class_2561.method_43469("gts.details.age_hours", hours).getString()
                : class_2561.method_43469("gts.details.age_days", hours / 24).getString();
    }

    public static String dateTime(long at) {
        return DATE_TIME.format(Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()));
    }

    public static String date(long at) {
        return DATE.format(Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()));
    }

    /** A day number (days since the epoch) painted as a date in UTC. */
    public static String day(long epochDay) {
        // Formatted in UTC so the day number does not shift with the local zone.
        return DATE.format(Instant.ofEpochSecond(epochDay * 86400L).atZone(ZoneId.of("UTC")));
    }

    /** A price in full, thousands separated: "12,345". */
    public static String full(double amount) {
        // Rounded half up before formatting: 1234.5 gives "1,235".
        return NumberFormat.getIntegerInstance(Locale.US).format(Math.round(amount));
    }

    /**
     * A price short: exact below a thousand, whole thousands from a hundred
     * thousand to a million, otherwise thousands or millions with one decimal.
     */
    public static String shortNumber(double amount) {
        long n = Math.round(amount);
        long magnitude = Math.abs(n);
        if (magnitude < 1000) {
            return Long.toString(n);
        }
        // For example, 123,456 gives "123k".
        if (magnitude >= 100_000 && magnitude < 1_000_000) {
            return n / 1000 + "k";
        }

        // Integer division truncates toward zero, so nothing rounds up: 12,345 gives 123 tenths,
        // "12.3k"; 99,999 gives "99.9k"; 2,500,000 gives "2.5m"; -1,500 gives "-1.5k".
        long tenths = n / (magnitude < 1_000_000 ? 100 : 100_000);
        String suffix = magnitude < 1_000_000 ? "k" : "m";
        return tenths % 10 == 0
                ? tenths / 10 + suffix
                : (tenths / 10) + "." + Math.abs(tenths % 10) + suffix;
    }

    /** A price with the money glyph in front of it, in the given colour. */
    public static class_5250 money(double amount, int colour) {
        return money(full(amount), colour);
    }

    /** The same as {@link #money}, spelled short. */
    public static class_5250 moneyShort(double amount, int colour) {
        return money(shortNumber(amount), colour);
    }

    /** The money glyph, or a "$" when there is none, followed by the number. */
    private static class_5250 money(String amount, int colour) {
        String glyph = MenuGlyphs.get("money");
        class_5250 out = class_2561.method_43473();
        if (glyph.isEmpty()) {
            out.method_10852(class_2561.method_43470("$").method_54663(colour));
        } else {
            out.method_10852(MenuGlyphs.styled(glyph));
        }

        return out.method_10852(class_2561.method_43470(amount).method_54663(colour));
    }

    /** A loss: a minus sign, then the amount, all in red. */
    public static class_5250 minus(double amount) {
        return class_2561.method_43470("-").method_54663(BAD).method_10852(money(amount, BAD));
    }

    /** A rate as a percentage, without a trailing zero on a whole one: "5", "7.5". */
    public static String percent(double rate) {
        double pct = Math.round(rate * 1000.0) / 10.0;
        return pct == Math.floor(pct)
                ? Integer.toString((int) pct)
                : String.format(Locale.US, "%.1f", pct);
    }

    /** Parses money as typed: commas ignored, and k/m suffixes on thousands and millions. */
    public static long parseMoney(String text) {
        // "$" and commas are stripped first. "1.5k" gives 1,500 and "2m" gives 2,000,000. Blank,
        // negative, unparsable or suffix-only input gives -1.
        String s = text.trim().toLowerCase(Locale.ROOT).replace(",", "").replace("$", "");
        if (s.isEmpty()) {
            return -1;
        }

        double multiplier = 1;
        if (s.endsWith("k")) {
            multiplier = 1_000;
            s = s.substring(0, s.length() - 1);
        } else if (s.endsWith("m")) {
            multiplier = 1_000_000;
            s = s.substring(0, s.length() - 1);
        }

        try {
            double value = Double.parseDouble(s) * multiplier;
            // The 10^18 cap keeps the rounded value inside the range of a long.
            return value < 0 || value > 1_000_000_000_000_000d ? -1 : Math.round(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** How a whole amount looks when pre-filled into a field (blank when zero). */
    public static String fieldText(long amount) {
        // Zero and negative amounts leave the field blank rather than showing "0".
        return amount <= 0 ? "" : full(amount);
    }

    public static class_5250 coloured(String text, int colour) {
        return class_2561.method_43470(text).method_54663(colour);
    }

    /** The same component painted a colour, piece styles intact. */
    public static class_5250 coloured(class_2561 text, int colour) {
        // The colour goes on an empty parent, so pieces with their own colour keep it.
        return class_2561.method_43473().method_10852(text).method_54663(colour);
    }

    /** How far a price sits from the median, or null when there is no median. */
    public static class_5250 againstMedian(double price, double median) {
        // No median, or a zero one, returns null, which also avoids dividing by zero.
        if (median <= 0) {
            return null;
        }

        double diff = (price - median) / median * 100.0;
        // Within half a percent either way reads as at the median. A price of 90 against a median
        // of 100 is 10% under, shown in green; prices above are shown in red.
        if (Math.abs(diff) < 0.5) {
            return class_2561.method_43471("gts.details.at_median").method_54663(PALE);
        }

        String pct = Math.round(Math.abs(diff)) + "%";
        return diff < 0
                ? class_2561.method_43469("gts.details.under_median", pct).method_54663(GOOD)
                : class_2561.method_43469("gts.details.over_median", pct).method_54663(BAD);
    }
}
