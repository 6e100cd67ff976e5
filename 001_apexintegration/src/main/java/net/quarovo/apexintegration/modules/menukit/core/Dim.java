/*
 * Parses and prints a width-by-height pair in the WxH form, with a shared zero size.
 */
package net.quarovo.apexintegration.modules.menukit.core;

public record Dim(int w, int h) {
    public static final Dim ZERO = new Dim(0, 0);

    public static Dim parse(String raw) {
        // Parts are trimmed, so " 52 x 62 " parses; input that does not split into exactly two
        // parts is rejected.
        String[] parts = raw.trim().split("x");
        if (parts.length != 2) {
            throw new IllegalArgumentException("expected WxH, such as 52x62");
        }

        try {
            return new Dim(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("expected WxH, such as 52x62");
        }
    }

    @Override
    public String toString() {
        return w + "x" + h;
    }
}
