// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named binding to one key, with its category, held
// state and count of presses not yet consumed. Every binding made is kept by translation key and by bound key, so
// the launcher presses them by key code (method_1420 / method_1416).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    /** KEYS_BY_ID. */
    private static final Map<String, class_304> field_1657 = new LinkedHashMap<>();
    /** KEY_TO_BINDINGS. */
    private static final Map<class_3675.class_306, List<class_304>> field_1658 = new HashMap<>();

    private final String translationKey;
    private final String category;
    /** defaultKey. */
    private final class_3675.class_306 field_1654;
    /** boundKey. */
    private class_3675.class_306 field_1655;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.field_1654 = type.method_1447(code);
        this.field_1655 = field_1654;
        synchronized (field_1657) {
            field_1657.put(translationKey, this);
            field_1658.computeIfAbsent(field_1655, key -> new ArrayList<>()).add(this);
        }
    }

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** onKeyPressed: counts one press on every binding bound to the key. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : boundTo(key)) {
            binding.timesPressed++;
        }
    }

    /** setKeyPressed: the held state of every binding bound to the key. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : boundTo(key)) {
            binding.pressed = pressed;
        }
    }

    /** Stand-in helper: every binding made so far, in order. */
    public static List<class_304> all() {
        synchronized (field_1657) {
            return List.copyOf(field_1657.values());
        }
    }

    private static List<class_304> boundTo(class_3675.class_306 key) {
        synchronized (field_1657) {
            return List.copyOf(field_1658.getOrDefault(key, List.of()));
        }
    }

    /** wasPressed: consumes one counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed. */
    public boolean method_1434() {
        return pressed;
    }

    /** matchesMouse. */
    public boolean method_1433(int button) {
        return field_1655.method_1442() == class_3675.class_307.field_1672 && field_1655.method_1444() == button;
    }

    /** matchesKey(keyCode, scanCode): an unknown key code matches by scancode. */
    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode == class_3675.field_16237.method_1444()
                ? field_1655.method_1442() == class_3675.class_307.field_1671 && field_1655.method_1444() == scanCode
                : field_1655.method_1442() == class_3675.class_307.field_1668 && field_1655.method_1444() == keyCode;
    }

    /** getBoundKeyLocalizedText. */
    public class_2561 method_16007() {
        return field_1655.method_27445();
    }

    /** setBoundKey: binds the key binding to another key. */
    public void method_1422(class_3675.class_306 key) {
        synchronized (field_1657) {
            field_1658.getOrDefault(field_1655, new ArrayList<>()).remove(this);
            field_1655 = key;
            field_1658.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** getTranslationKey. */
    public String method_1431() {
        return translationKey;
    }

    /** getBoundKeyTranslationKey. */
    public String method_1428() {
        return field_1655.method_1441();
    }

    @Override
    public String toString() {
        return translationKey;
    }
}
