package net.quarovo.apexintegration.modules.menukit.core;

/** Space on each side of a box, in CSS order: top, right, bottom, left. */
public record Insets(int top, int right, int bottom, int left) {
    public static final Insets ZERO = new Insets(0, 0, 0, 0);

    /**
     * The CSS shorthands, numbers split by spaces: {@code 4} for every side, {@code 6 8} for
     * top and bottom then left and right, {@code 1 2 3 4} for top, right, bottom and left.
     */
    public static Insets parse(String raw) {
        // A null raw throws NullPointerException here, as in Size.parse. Negative numbers parse,
        // since a negative margin pulls a widget outward.
        String[] parts = raw.trim().split("\\s+");
        try {
            int[] n = new int[parts.length];
            for (int i = 0; i < parts.length; i++) n[i] = Integer.parseInt(parts[i]);
            switch (n.length) {
                case 1: return new Insets(n[0], n[0], n[0], n[0]);
                case 2: return new Insets(n[0], n[1], n[0], n[1]);
                case 4: return new Insets(n[0], n[1], n[2], n[3]);
                default: break;
            }
        } catch (NumberFormatException ignored) {
            // fall through to the error below; an empty raw also lands here
        }
        throw new IllegalArgumentException("expected 1, 2 or 4 numbers, such as 6 8 6 8");
    }

    /** Left plus right. */
    public int horizontal() {
        return left + right;
    }

    /** Top plus bottom. */
    public int vertical() {
        return top + bottom;
    }

    @Override
    public String toString() {
        // Always all four numbers, so parse reads it back to an equal record.
        return top + " " + right + " " + bottom + " " + left;
    }
}
