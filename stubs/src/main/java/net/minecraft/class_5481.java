// Stand-in for Minecraft's OrderedText (intermediary class_5481): styled code points, walked in display order.
// For the stand-in font: class_5481.plainString(text) gives the plain string back; accept(...) gives each
// code point with its style (colour etc.).
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    class_5481 field_26385 = visitor -> true;

    /** Walks the code points; false when the visitor stopped early. */
    boolean accept(class_5224 visitor);

    /** styledForwardsVisitedString: the string's code points, all with one style. */
    static class_5481 method_30747(String string, class_2583 style) {
        return string.isEmpty() ? field_26385 : visitor -> class_5223.method_27473(string, style, visitor);
    }

    /** Stand-in helper (not in the game): the plain string of an OrderedText, for measuring and drawing. */
    static String plainString(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
