// Stand-in for Minecraft's Formatting (intermediary class_124): the sixteen colours, the style modifiers and reset.
package net.minecraft;

import java.util.regex.Pattern;
import org.jetbrains.annotations.Nullable;

public enum class_124 {
    field_1074("black", '0', 0x000000),
    field_1058("dark_blue", '1', 0x0000AA),
    field_1077("dark_green", '2', 0x00AA00),
    field_1062("dark_aqua", '3', 0x00AAAA),
    field_1079("dark_red", '4', 0xAA0000),
    field_1064("dark_purple", '5', 0xAA00AA),
    field_1065("gold", '6', 0xFFAA00),
    field_1080("gray", '7', 0xAAAAAA),
    field_1063("dark_gray", '8', 0x555555),
    field_1078("blue", '9', 0x5555FF),
    field_1060("green", 'a', 0x55FF55),
    field_1075("aqua", 'b', 0x55FFFF),
    field_1061("red", 'c', 0xFF5555),
    field_1076("light_purple", 'd', 0xFF55FF),
    field_1054("yellow", 'e', 0xFFFF55),
    field_1068("white", 'f', 0xFFFFFF),
    field_1051("obfuscated", 'k', true),
    field_1067("bold", 'l', true),
    field_1055("strikethrough", 'm', true),
    field_1073("underline", 'n', true),
    field_1056("italic", 'o', true),
    field_1070("reset", 'r', false);

    public static final char FORMATTING_CODE_PREFIX = '\u00a7';
    private static final Pattern FORMATTING_CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    private final String name;
    private final char code;
    private final boolean modifier;
    @Nullable
    private final Integer colorValue;

    class_124(String name, char code, int colorValue) {
        this.name = name;
        this.code = code;
        this.modifier = false;
        this.colorValue = colorValue;
    }

    class_124(String name, char code, boolean modifier) {
        this.name = name;
        this.code = code;
        this.modifier = modifier;
        this.colorValue = null;
    }

    /** Formatting.strip: the text without any section-sign codes; null stays null. */
    @Nullable
    public static String method_539(@Nullable String text) {
        return text == null ? null : FORMATTING_CODE.matcher(text).replaceAll("");
    }

    /** Formatting.byName, ignoring case; null for unknown names. */
    @Nullable
    public static class_124 method_533(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (class_124 f : values()) {
            // Matches the whole stored name, ignoring case only; the game's lookup first drops
            // every non-letter on both sides, so "DarkBlue" finds dark_blue there but gives null
            // here.
            if (f.name.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    /** Formatting.byCode: the formatting for a code character, null when none. */
    @Nullable
    public static class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        for (class_124 f : values()) {
            if (f.code == lower) {
                return f;
            }
        }
        return null;
    }

    /** getColorValue: the RGB colour, or null for modifiers and reset. */
    @Nullable
    public Integer method_532() {
        return colorValue;
    }

    /** isColor. */
    public boolean method_543() {
        return !modifier && this != field_1070;
    }

    /** getName. */
    public String method_537() {
        return name;
    }

    @Override
    public String toString() {
        return "" + FORMATTING_CODE_PREFIX + code;
    }
}
