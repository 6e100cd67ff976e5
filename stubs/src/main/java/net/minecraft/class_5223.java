// Stand-in for Minecraft's TextVisitFactory (intermediary class_5223): walks strings code point by code point,
// optionally reading legacy section-sign formatting codes.
package net.minecraft;

public final class class_5223 {
    private class_5223() {
    }

    /** visitForwards: each code point with the given style. */
    public static boolean method_27473(String text, class_2583 style, class_5224 visitor) {
        int length = text.length();
        for (int i = 0; i < length; ) {
            int codePoint = text.codePointAt(i);
            if (!visitor.accept(i, style, codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /** visitFormatted: like visitForwards, but section-sign codes change the style and are not visited. */
    public static boolean method_27479(String text, class_2583 startingStyle, class_5224 visitor) {
        class_2583 style = startingStyle;
        int length = text.length();
        for (int i = 0; i < length; ) {
            char c = text.charAt(i);
            if (c == class_124.FORMATTING_CODE_PREFIX) {
                if (i + 1 >= length) {
                    break;
                }
                class_124 formatting = class_124.method_544(text.charAt(i + 1));
                if (formatting != null) {
                    style = formatting == class_124.field_1070 ? startingStyle : style.method_27705(formatting);
                }
                i += 2;
                continue;
            }
            int codePoint = text.codePointAt(i);
            if (!visitor.accept(i, style, codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
