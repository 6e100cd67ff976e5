package net.quarovo.apexintegration.modules.menukit.core;

/**
 * How big a widget wants to be along one axis, resolved the flexbox way: {@link Kind#FIT fit shrinks
 * around the content}, {@link Kind#FILL fill takes a percentage of the parent} and
 * {@link Kind#GROW grow shares whatever space is left over} with the other growing siblings.
 */
public record Size(Size.Kind kind, int amount) {

    /** How a {@link Size} converts to pixels: fixed, fitted to content, filled as a percentage of the parent, or grown. */
    public enum Kind { FIXED, FIT, FILL, GROW }

    /** The widget's natural size along this axis, wrapped around its children. */
    public static final Size FIT = new Size(Kind.FIT, 0);

    /**
     * The whole parent along this axis. {@code fill(n)} takes a percentage instead
     * ({@code fill(60)} is 60% of the parent).
     */
    public static final Size FILL = new Size(Kind.FILL, 100);

    /** The widget takes the parent's leftover space, split between growing siblings. */
    public static final Size GROW = new Size(Kind.GROW, 1);

    /** An absolute number of pixels. */
    public static Size fixed(int pixels) {
        return new Size(Kind.FIXED, pixels);
    }

    /** {@code 120} (fixed), {@code fit}, {@code fill}, {@code fill(60)}, {@code grow}, {@code grow(2)}. */
    public static Size parse(String raw) {
        // A null raw throws NullPointerException here, not the IllegalArgumentException below.
        String value = raw.trim();
        try {
            if (value.equals("fit")) return FIT;
            if (value.equals("fill")) return FILL;
            if (value.equals("grow")) return GROW;
            if (value.endsWith(")")) {
                // Both "fill(" and "grow(" are five characters, so this takes the text inside the
                // brackets: "fill(60)" gives "60". A too-short string such as ")" throws
                // StringIndexOutOfBoundsException, which is caught.
                int amount = Integer.parseInt(value.substring(5, value.length() - 1).trim());
                if (value.startsWith("fill(") && amount >= 0) return new Size(Kind.FILL, amount);
                // Fill accepts 0, but grow needs a positive share. A bracketed form with any other
                // prefix falls through to the error.
                if (value.startsWith("grow(") && amount > 0) return new Size(Kind.GROW, amount);
            } else {
                int pixels = Integer.parseInt(value);
                if (pixels >= 0) return fixed(pixels);
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException ignored) {
            // fall through to the error below
        }
        // Also reached for negative pixels, a zero or negative grow, and unknown words.
        throw new IllegalArgumentException("expected a number, fit, fill, fill(60), grow or grow(2)");
    }

    @Override
    public String toString() {
        return switch (kind) {
            case FIXED -> Integer.toString(amount);
            case FIT -> "fit";
            // Printing 100 as bare "fill" and grow always with its share lets parse read toString
            // back to an equal record; "grow(1)" parses to GROW.
            case FILL -> amount == 100 ? "fill" : "fill(" + amount + ")";
            case GROW -> "grow(" + amount + ")";
        };
    }
}
