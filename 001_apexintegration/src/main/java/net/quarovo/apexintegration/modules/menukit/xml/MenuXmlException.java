package net.quarovo.apexintegration.modules.menukit.xml;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.class_2960;

/**
 * A mistake in a layout, theme or template file, with where it is. {@link #getMessage()} is the
 * bare message, so callers can wrap it again at another position; {@link #display()} adds the
 * position for logs and the error banner.
 */
public class MenuXmlException extends RuntimeException {

    /** The file, or null when the error belongs to no file. */
    public final class_2960 file;

    /** One-based; 0 when there is no position inside the file. */
    public final int line;
    public final int column;

    /** An error at the element {@code node}. */
    public MenuXmlException(XmlNode node, String message) {
        this(node == null ? null : node.file(), node == null ? 0 : node.line(), node == null ? 0 : node.column(), message);
    }

    public MenuXmlException(class_2960 file, int line, int column, String message) {
        super(message);
        this.file = file;
        this.line = line;
        this.column = column;
    }

    /** One line, "file:line:column: message"; the parts that are unknown are left out. */
    public String display() {
        String at = at(file, line, column);
        return at.isEmpty() ? getMessage() : at + ": " + getMessage();
    }

    /** Where {@code node} stands, as "file:line:column". */
    public static String where(XmlNode node) {
        String at = node == null ? "" : at(node.file(), node.line(), node.column());
        return at.isEmpty() ? "an unknown place" : at;
    }

    private static String at(class_2960 file, int line, int column) {
        String at = file == null ? "" : file.toString();
        if (line > 0) at += (at.isEmpty() ? "line " : ":") + line + ":" + column;
        return at;
    }

    /**
     * " Did you mean 'x'?" for the known name closest to {@code given}, or "" when none is close.
     * Callers append it straight after a sentence.
     */
    public static String suggest(String given, Collection<String> known) {
        String typed = given.toLowerCase(Locale.ROOT);
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (String name : known) {
            int distance = distance(typed, name.toLowerCase(Locale.ROOT));
            // Ties go to the alphabetically first name, so the hint does not depend on set order.
            if (distance < bestDistance || distance == bestDistance && name.compareTo(best) < 0) {
                best = name;
                bestDistance = distance;
            }
        }
        // Close means about a third of the typed length wrong, rounded up: "widht" (2 edits in 5)
        // finds "width" and "colour" finds "color", but "x" (2 edits from "id") finds nothing.
        if (best == null || bestDistance > (typed.length() + 2) / 3) return "";
        return " Did you mean '" + best + "'?";
    }

    /** Edit distance: insertions, deletions and substitutions. */
    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int swap = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(swap, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] kept = previous;
            previous = current;
            current = kept;
        }
        return previous[b.length()];
    }
}
