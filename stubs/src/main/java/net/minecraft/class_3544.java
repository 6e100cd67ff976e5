// Stand-in for Minecraft's StringHelper (intermediary class_3544): truncating strings and checking typed characters.
package net.minecraft;

public final class class_3544 {
    private class_3544() {
    }

    /** truncate: at most maxLength characters, the last three replaced by "..." when asked and cut. */
    public static String method_34963(String text, int maxLength, boolean addEllipsis) {
        if (text.length() <= maxLength) {
            return text;
        }
        return addEllipsis && maxLength > 3 ? text.substring(0, maxLength - 3) + "..." : text.substring(0, maxLength);
    }

    /** isValidChar: printable, not the section sign, not DEL. */
    public static boolean method_57175(int c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
