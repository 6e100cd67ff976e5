package net.quarovo.apexintegration.modules.store;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeText;

/**
 * The store's number-to-text vocabulary.
 *
 * <p>Prices, balances, rates and spans are formatted here, and the screens share the colour
 * palette below.
 */
@Environment(EnvType.CLIENT)
public final class StoreFormat {

    private StoreFormat() {
    }

    // ── Palette ───────────────────────────────────────────────────────────

    /** White. */
    public static final int WHITE = 0xFFFFFF;
    /** Pale blue. */
    public static final int PALE = 0xBFE1FF;
    /** Dimmed blue-grey: struck prices and secondary text. */
    public static final int DIM = 0x8FB3D9;
    /** The dimmest blue-grey. */
    public static final int FAINT = 0x6F9CC9;
    /** Gold. */
    public static final int GOLD = 0xFFD84A;
    /** Green. */
    public static final int GOOD = 0x55FF55;
    /** Deep blue. */
    public static final int SALE = 0x2818E8;
    /** Red. */
    public static final int BAD = 0xFF5555;
    /** Yellow. */
    public static final int NAME = 0xFFFF55;
    /** Aqua. */
    public static final int AQUA = 0x55FFFF;
    /** Orange. */
    public static final int ORANGE = 0xFFAA00;
    /** Red: the fallback bits glyph. */
    public static final int BITS = 0xFF5555;
    /** Dark ink. */
    public static final int INK = 0x343267;
    /** Greyed ink for struck-through text. */
    public static final int INK_STRUCK = 0x8A88B8;

    // ── Building ──────────────────────────────────────────────────────────

    /** A thousands-separated whole-number balance, without the bits glyph. */
    public static String full(double amount) {
        // The US locale keeps comma separators whatever the user's locale is. Math.round rounds
        // halves up: 1234.5 becomes "1,235".
        return java.text.NumberFormat.getIntegerInstance(java.util.Locale.US).format(Math.round(amount));
    }

    /** The bits glyph + a {@code colour} balance. */
    public static class_5250 bits(double amount, int colour) {
        String glyph = MenuGlyphs.get("bits");
        class_5250 text = class_2561.method_43473();
        if (glyph.isEmpty()) {
            // The fallback is used until a "bits" glyph is registered; it is always red, whatever
            // colour was asked for.
            text.method_10852(class_2561.method_43470("\u25c6").method_54663(BITS));
        } else {
            text.method_10852(MenuGlyphs.styled(glyph));
        }
        return text.method_10852(class_2561.method_43470(full(amount)).method_54663(colour));
    }

    /** A money label and a balance, both in {@code colour}. */
    public static class_5250 money(double amount, int colour) {
        String glyph = MenuGlyphs.get("money");
        class_5250 text = class_2561.method_43473();
        if (glyph.isEmpty()) {
            // Unlike the bits fallback, this one takes the caller's colour.
            text.method_10852(class_2561.method_43470("$").method_54663(colour));
        } else {
            text.method_10852(MenuGlyphs.styled(glyph));
        }
        return text.method_10852(class_2561.method_43470(full(amount)).method_54663(colour));
    }

    /** A price, with a higher full price struck through in {@link #DIM}. */
    public static class_5250 price(double full, double paid, int colour) {
        return price(full, paid, colour, DIM);
    }

    /**
     * The price paid in bits; when the full price is higher it is shown first, struck through
     * in {@code struck}.
     */
    public static class_5250 price(double full, double paid, int colour, int struck) {
        // Rounded values are compared, so a gap that rounds away shows no strike. For example,
        // full 100.4 and paid 100.2 both round to 100.
        if (Math.round(full) <= Math.round(paid)) return bits(paid, colour);
        return class_2561.method_43473()
                .method_10852(class_2561.method_43470(full(full)).method_27696(
                        class_2583.field_24360.method_36140(true).method_36139(struck)
                ))
                .method_27693(" ")
                .method_10852(bits(paid, colour));
    }

    /**
     * A real-money amount in {@code currencyCode}, with its symbol — {@code $3.33},
     * {@code £3.33}.
     */
    public static String cash(long cents, String currencyCode) {
        // The symbol comes from Java's currency table, in the US locale. A code the table does
        // not know is written out instead, followed by a space.
        String symbol;
        try {
            // Upper-casing in the root locale keeps codes stable under locales with special casing
            // rules.
            symbol = java.util.Currency.getInstance(currencyCode.toUpperCase(java.util.Locale.ROOT))
                    .getSymbol(java.util.Locale.US);
        } catch (IllegalArgumentException unknown) {
            symbol = currencyCode.toUpperCase(java.util.Locale.ROOT) + " ";
        }
        // For example, 333 cents gives "3.33" and 123456 gives "1,234.56" before the symbol.
        return symbol + String.format(
                java.util.Locale.US, "%,d.%02d", cents / 100, cents % 100);
    }

    /** A drop chance as a percentage, with more decimals the smaller it is. */
    public static String precise(double chance) {
        double percent = chance * 100.0;
        java.text.DecimalFormat format = new java.text.DecimalFormat(
                "#,##0.###", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        // HALF_UP replaces DecimalFormat's default HALF_EVEN.
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        // No decimals above 2%, one up to 2%, two up to 0.5%, three at 0.1% and below.
        format.setMaximumFractionDigits(percent > 2 ? 0 : percent <= 0.1 ? 3 : percent <= 0.5 ? 2 : 1);
        return format.format(percent) + "%";
    }

    /** A chance as a percentage with up to three decimals. */
    public static String exact(double chance) {
        java.text.DecimalFormat format = new java.text.DecimalFormat(
                "#,##0.###", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(chance * 100.0) + "%";
    }

    /** A chance as {@code "1 in N"}, rounded; empty for no chance. */
    public static String oneIn(double chance) {
        if (chance <= 0) return "";
        // For example, 0.003 gives 333.3, which rounds to "1 in 333". The max keeps a chance above
        // 2 from rounding to "1 in 0".
        long denominator = Math.max(1, Math.round(1.0 / chance));
        return "1 in " + full(denominator);
    }

    /** Odds: a percentage for large chances, "1 in N" for tiny ones, both in between. */
    public static class_2561 odds(double chance) {
        if (chance <= 0) return class_2561.method_43470("0%").method_54663(DIM);
        // A chance of 0.5 or more shows only a percentage; below 0.001 only "1 in N". In between
        // both appear: 0.02 gives "1 in 50 (2%)".
        if (chance >= 0.5) return class_2561.method_43470(precise(chance));
        if (chance < 0.001) return class_2561.method_43470(oneIn(chance));
        return class_2561.method_43470(oneIn(chance)).method_10852(
                class_2561.method_43470(" (" + precise(chance) + ")").method_54663(DIM));
    }

    /** A span of seconds in days, hours and minutes; {@code <1m} under a minute. */
    public static String span(long seconds) {
        // Negative spans clamp to "<1m". Minutes are dropped once days show: 90,061 s gives "1d
        // 1h", and 5,400 s gives "1h 30m".
        long minutes = Math.max(0, seconds / 60);
        if (minutes < 1) return "<1m";
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) return days + "d " + (hours % 24) + "h";
        if (hours > 0) return minutes % 60 == 0 ? hours + "h" : hours + "h " + (minutes % 60) + "m";
        return minutes + "m";
    }

    /** An amount; {@code 9999} means unlimited and is shown as an infinity sign. */
    public static String amount(long amount) {
        // Only exactly 9999 is the sentinel; 9998 and 10000 print as numbers.
        return amount == 9_999 ? "\u221e" : full(amount);
    }

    /** A boost as a plus-signed percentage. */
    public static String boost(double boost) {
        return "+" + off(boost);
    }

    /** A fraction as a percentage with at most one decimal: {@code 0.2} → {@code 20%}. */
    public static String off(double discount) {
        // Rounds to tenths of a percent: 0.1234 gives 12.3, so "12.3%", and 0.2 gives 20.0, so
        // "20%".
        double percent = Math.round(discount * 1000.0) / 10.0;
        return (percent == Math.floor(percent) ? Integer.toString((int) percent)
                : String.format(java.util.Locale.US, "%.1f", percent)) + "%";
    }

    /** The name with its bold styling removed. */
    public static class_2561 name(class_2561 name) {
        return WardrobeText.unbold(name);
    }

    /**
     * A piece's name without the lead that the bundle's name already says (the bundle's name
     * without its trailing {@code " bundle"}). Styling passes through the cut. A name that
     * does not open with that lead is returned whole.
     */
    public static class_2561 piece(class_2561 bundle, class_2561 item) {
        class_2561 name = name(item);
        // For example, bundle "Fire Bundle" and item "Fire Sword" give drop "Fire " and the result
        // "Sword". The item must be strictly longer than the drop, so the result is never empty.
        String drop = bundle.getString().replaceAll("(?i) bundle$", "").trim() + " ";
        String string = name.getString();
        if (drop.isBlank() || string.length() <= drop.length()
                || !string.regionMatches(true, 0, drop, 0, drop.length())) {
            return name;
        }
        class_5250 out = class_2561.method_43473();
        // The remaining skip carries across styled segments. A cut that spans a style change trims
        // the first segment away and then the start of the next.
        int[] skip = {drop.length()};
        name.method_27658((style, text) -> {
            String kept = text.substring(Math.min(skip[0], text.length()));
            skip[0] = Math.max(0, skip[0] - text.length());
            if (!kept.isEmpty()) out.method_10852(class_2561.method_43470(kept).method_27696(style));
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** A name's first {@code chars} characters, each keeping its own style. */
    public static class_5250 cut(class_2561 name, int chars) {
        class_5250 out = class_2561.method_43473();
        // chars of zero or less gives an empty component. Counting is in String.length units.
        int[] left = {chars};
        name.method_27658((style, text) -> {
            if (left[0] <= 0) return java.util.Optional.empty();
            String bit = text.length() <= left[0] ? text : text.substring(0, left[0]);
            left[0] -= bit.length();
            out.method_10852(class_2561.method_43470(bit).method_27696(style));
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /**
     * A category's name with the crate's lead dropped. The lead is the crate's own name
     * without its {@code crate}/{@code egg} suffix.
     */
    public static String categoryShort(class_2561 crate, class_2561 category) {
        // Unlike piece, the lead is not trimmed. "Gem Crate" with category "Gem Rare" gives
        // "Rare".
        String lead = crate.getString().replaceAll("(?i) (crate|egg)$", "") + " ";
        String name = category.getString();
        return name.length() > lead.length() && name.regionMatches(true, 0, lead, 0, lead.length())
                ? name.substring(lead.length()) : name;
    }

    /** A component collapsed to one colour — for plain text placed beside coloured names. */
    public static class_5250 coloured(class_2561 text, int colour) {
        // All styling is flattened, not just the colour; use recoloured to keep bold and the like.
        return class_2561.method_43470(text.getString()).method_54663(colour);
    }

    /** A component with every part recoloured to {@code colour}, its other styling kept. */
    public static class_5250 recoloured(class_2561 text, int colour) {
        class_5250 out = class_2561.method_43473();
        text.method_27658((style, bit) -> {
            out.method_10852(class_2561.method_43470(bit).method_27696(style.method_36139(colour)));
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** The colour a name opens on, white when it opens uncoloured. */
    public static int colourOf(class_2561 name) {
        int[] found = {WHITE};
        boolean[] done = {false};
        name.method_27658((style, bit) -> {
            net.minecraft.class_5251 colour = style.method_10973();
            // Blank segments are passed over, so a coloured leading space does not decide the
            // colour. done keeps the first match from being overwritten.
            if (!done[0] && colour != null && !bit.isBlank()) {
                found[0] = colour.method_27716();
                done[0] = true;
            }
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return found[0];
    }

    /**
     * Text laid out in the crate's own colours: one gradient stop per non-space character of
     * the crate's name (without its {@code crate}/{@code egg} suffix), in the colour that
     * character wears. White when there are none.
     */
    public static class_5250 crateColours(class_2561 crate, String name) {
        // The lead's length is taken from the plain name but cut from name(crate), so the two
        // texts must have the same length. For example, a red "Gem" in "Gem Crate" gives three red
        // stops.
        String lead = crate.getString().replaceAll("(?i) (crate|egg)$", "");
        List<Integer> stops = new ArrayList<>();
        cut(name(crate), lead.length()).method_27658((style, bit) -> {
            int colour = style.method_10973() == null ? WHITE : style.method_10973().method_27716();
            bit.codePoints().filter(point -> !Character.isWhitespace(point))
                    .forEach(point -> stops.add(colour));
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticStyle.gradient(
                name, stops.isEmpty() ? new int[]{WHITE} : stops.stream().mapToInt(Integer::intValue).toArray());
    }
}
