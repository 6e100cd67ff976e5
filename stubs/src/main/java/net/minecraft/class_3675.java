// Stand-in for Minecraft's InputUtil (intermediary class_3675): keys by type and code with their translation keys
// ("key.keyboard.a", "key.mouse.left", ...). Whether a key is held comes from a pressed-key set the stand-in keeps
// (the launcher sets it through setKeyPressed); no native GLFW calls are made.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    private static final Set<Integer> PRESSED = new HashSet<>();

    private class_3675() {
    }

    /** fromTranslationKey. */
    public static class_306 method_15981(String translationKey) {
        class_306 known = class_306.field_1664.get(translationKey);
        if (known != null) return known;
        for (class_307 type : class_307.values()) {
            if (translationKey.startsWith(type.name)) {
                String suffix = translationKey.substring(type.name.length() + 1);
                int code = Integer.parseInt(suffix);
                if (type == class_307.field_1672) code--;
                return type.method_1447(code);
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + translationKey);
    }

    /** isKeyPressed(windowHandle, code): from the stand-in's pressed-key set. */
    public static boolean method_15987(long handle, int code) {
        // The window handle is ignored here, while the game asks GLFW whether the key is pressed
        // in that window.
        synchronized (PRESSED) {
            return PRESSED.contains(code);
        }
    }

    /** Runs the name table below (class initialisation) before any key is made, so named keys are the ones kept. */
    private static void names() {
    }

    /** Stand-in helper for the launcher: marks a keyboard key code as held or released. */
    public static void setKeyPressed(int code, boolean pressed) {
        synchronized (PRESSED) {
            if (pressed) PRESSED.add(code);
            else PRESSED.remove(code);
        }
    }

    /** InputUtil.Key: one key of one type. */
    public static final class class_306 {
        /** KEYS: every key made so far, by translation key. */
        private static final Map<String, class_306> field_1664 = new HashMap<>();

        private final String translationKey;
        private final class_307 type;
        private final int code;

        class_306(String translationKey, class_307 type, int code) {
            this.translationKey = translationKey;
            this.type = type;
            this.code = code;
            field_1664.put(translationKey, this);
        }

        /** getCategory. */
        public class_307 method_1442() {
            return type;
        }

        /** getCode. */
        public int method_1444() {
            return code;
        }

        /** getTranslationKey. */
        public String method_1441() {
            return translationKey;
        }

        /** getLocalizedText: a printable key shows its character, others their translation. */
        public class_2561 method_27445() {
            return type.textTranslator.apply(code, translationKey);
        }

        @Override
        public String toString() {
            return translationKey;
        }
    }

    /** InputUtil.Type. */
    public enum class_307 {
        /** KEYSYM. */
        field_1668("key.keyboard", (code, key) -> {
            // Takes the character from a fixed table of codes, while the game asks GLFW for the
            // key's name in the current keyboard layout.
            String printable = printable(code);
            return printable != null ? class_2561.method_43470(printable) : class_2561.method_43471(key);
        }),
        /** SCANCODE. */
        field_1671("scancode", (code, key) -> class_2561.method_43471(key)),
        /** MOUSE. */
        field_1672("key.mouse", (code, key) -> class_2561.method_43471(key));

        private final String name;
        private final BiFunction<Integer, String, class_2561> textTranslator;
        private final Map<Integer, class_306> map = new HashMap<>();

        class_307(String name, BiFunction<Integer, String, class_2561> textTranslator) {
            this.name = name;
            this.textTranslator = textTranslator;
        }

        /** createFromCode. */
        public class_306 method_1447(int code) {
            names();
            synchronized (map) {
                return map.computeIfAbsent(code, c -> {
                    int shown = this == field_1672 ? c + 1 : c;
                    return new class_306(name + "." + shown, this, c);
                });
            }
        }

        private static String printable(int code) {
            if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z || code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) {
                return String.valueOf((char) code);
            }
            return switch (code) {
                case GLFW.GLFW_KEY_APOSTROPHE -> "'";
                case GLFW.GLFW_KEY_BACKSLASH -> "\\";
                case GLFW.GLFW_KEY_COMMA -> ",";
                case GLFW.GLFW_KEY_EQUAL -> "=";
                case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
                case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
                case GLFW.GLFW_KEY_MINUS -> "-";
                case GLFW.GLFW_KEY_PERIOD -> ".";
                case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
                case GLFW.GLFW_KEY_SEMICOLON -> ";";
                case GLFW.GLFW_KEY_SLASH -> "/";
                default -> null;
            };
        }
    }

    private static void key(class_307 type, String name, int code) {
        synchronized (type.map) {
            type.map.put(code, new class_306(type.name + "." + name, type, code));
        }
    }

    static {
        // The named keys, as the game names them; any other code gets "<type>.<code>".
        key(class_307.field_1668, "unknown", GLFW.GLFW_KEY_UNKNOWN);
        key(class_307.field_1672, "left", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        key(class_307.field_1672, "right", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        key(class_307.field_1672, "middle", GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        for (int i = 3; i <= 7; i++) key(class_307.field_1672, String.valueOf(i + 1), i);
        for (int c = GLFW.GLFW_KEY_0; c <= GLFW.GLFW_KEY_9; c++) key(class_307.field_1668, String.valueOf((char) c), c);
        for (int c = GLFW.GLFW_KEY_A; c <= GLFW.GLFW_KEY_Z; c++) {
            key(class_307.field_1668, String.valueOf((char) c).toLowerCase(Locale.ROOT), c);
        }
        for (int i = 1; i <= 25; i++) key(class_307.field_1668, "f" + i, GLFW.GLFW_KEY_F1 + i - 1);
        key(class_307.field_1668, "num.lock", GLFW.GLFW_KEY_NUM_LOCK);
        for (int i = 0; i <= 9; i++) key(class_307.field_1668, "keypad." + i, GLFW.GLFW_KEY_KP_0 + i);
        key(class_307.field_1668, "keypad.add", GLFW.GLFW_KEY_KP_ADD);
        key(class_307.field_1668, "keypad.decimal", GLFW.GLFW_KEY_KP_DECIMAL);
        key(class_307.field_1668, "keypad.enter", GLFW.GLFW_KEY_KP_ENTER);
        key(class_307.field_1668, "keypad.equal", GLFW.GLFW_KEY_KP_EQUAL);
        key(class_307.field_1668, "keypad.multiply", GLFW.GLFW_KEY_KP_MULTIPLY);
        key(class_307.field_1668, "keypad.divide", GLFW.GLFW_KEY_KP_DIVIDE);
        key(class_307.field_1668, "keypad.subtract", GLFW.GLFW_KEY_KP_SUBTRACT);
        key(class_307.field_1668, "down", GLFW.GLFW_KEY_DOWN);
        key(class_307.field_1668, "left", GLFW.GLFW_KEY_LEFT);
        key(class_307.field_1668, "right", GLFW.GLFW_KEY_RIGHT);
        key(class_307.field_1668, "up", GLFW.GLFW_KEY_UP);
        key(class_307.field_1668, "apostrophe", GLFW.GLFW_KEY_APOSTROPHE);
        key(class_307.field_1668, "backslash", GLFW.GLFW_KEY_BACKSLASH);
        key(class_307.field_1668, "comma", GLFW.GLFW_KEY_COMMA);
        key(class_307.field_1668, "equal", GLFW.GLFW_KEY_EQUAL);
        key(class_307.field_1668, "grave.accent", GLFW.GLFW_KEY_GRAVE_ACCENT);
        key(class_307.field_1668, "left.bracket", GLFW.GLFW_KEY_LEFT_BRACKET);
        key(class_307.field_1668, "minus", GLFW.GLFW_KEY_MINUS);
        key(class_307.field_1668, "period", GLFW.GLFW_KEY_PERIOD);
        key(class_307.field_1668, "right.bracket", GLFW.GLFW_KEY_RIGHT_BRACKET);
        key(class_307.field_1668, "semicolon", GLFW.GLFW_KEY_SEMICOLON);
        key(class_307.field_1668, "slash", GLFW.GLFW_KEY_SLASH);
        key(class_307.field_1668, "space", GLFW.GLFW_KEY_SPACE);
        key(class_307.field_1668, "tab", GLFW.GLFW_KEY_TAB);
        key(class_307.field_1668, "left.alt", GLFW.GLFW_KEY_LEFT_ALT);
        key(class_307.field_1668, "left.control", GLFW.GLFW_KEY_LEFT_CONTROL);
        key(class_307.field_1668, "left.shift", GLFW.GLFW_KEY_LEFT_SHIFT);
        key(class_307.field_1668, "left.win", GLFW.GLFW_KEY_LEFT_SUPER);
        key(class_307.field_1668, "right.alt", GLFW.GLFW_KEY_RIGHT_ALT);
        key(class_307.field_1668, "right.control", GLFW.GLFW_KEY_RIGHT_CONTROL);
        key(class_307.field_1668, "right.shift", GLFW.GLFW_KEY_RIGHT_SHIFT);
        key(class_307.field_1668, "right.win", GLFW.GLFW_KEY_RIGHT_SUPER);
        key(class_307.field_1668, "enter", GLFW.GLFW_KEY_ENTER);
        key(class_307.field_1668, "escape", GLFW.GLFW_KEY_ESCAPE);
        key(class_307.field_1668, "backspace", GLFW.GLFW_KEY_BACKSPACE);
        key(class_307.field_1668, "delete", GLFW.GLFW_KEY_DELETE);
        key(class_307.field_1668, "end", GLFW.GLFW_KEY_END);
        key(class_307.field_1668, "home", GLFW.GLFW_KEY_HOME);
        key(class_307.field_1668, "insert", GLFW.GLFW_KEY_INSERT);
        key(class_307.field_1668, "page.down", GLFW.GLFW_KEY_PAGE_DOWN);
        key(class_307.field_1668, "page.up", GLFW.GLFW_KEY_PAGE_UP);
        key(class_307.field_1668, "caps.lock", GLFW.GLFW_KEY_CAPS_LOCK);
        key(class_307.field_1668, "pause", GLFW.GLFW_KEY_PAUSE);
        key(class_307.field_1668, "scroll.lock", GLFW.GLFW_KEY_SCROLL_LOCK);
        key(class_307.field_1668, "menu", GLFW.GLFW_KEY_MENU);
        key(class_307.field_1668, "print.screen", GLFW.GLFW_KEY_PRINT_SCREEN);
        key(class_307.field_1668, "world.1", GLFW.GLFW_KEY_WORLD_1);
        key(class_307.field_1668, "world.2", GLFW.GLFW_KEY_WORLD_2);
    }

    /** UNKNOWN_KEY (declared after the name table, which makes it). */
    public static final class_306 field_16237 = class_307.field_1668.method_1447(GLFW.GLFW_KEY_UNKNOWN);
}
