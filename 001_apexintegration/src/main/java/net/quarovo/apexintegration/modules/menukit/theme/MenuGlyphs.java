/*
 * Holds a static, shared map from icon names to glyph strings. set with a null or empty glyph
 * removes the name, so stored values are never null and get gives "" for unknown names. text and
 * styled wrap a glyph in a literal styled with FontUtils.SERVER_ICONS_STYLE.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.utils.FontUtils;

/** The menu's icon glyphs by name; a name with no glyph gives {@code ""}. */
public final class MenuGlyphs {

    private MenuGlyphs() {}

    private static final Map<String, String> GLYPHS = new HashMap<>();

    public static void set(String name, String glyph) {
        if (glyph == null || glyph.isEmpty()) {
            GLYPHS.remove(name);
        } else {
            GLYPHS.put(name, glyph);
        }
    }

    public static String get(String name) {
        return GLYPHS.getOrDefault(name, "");
    }

    public static class_2561 text(String name) {
        return styled(get(name));
    }

    public static class_2561 styled(String glyph) {
        return class_2561.method_43470(glyph).method_27696(FontUtils.SERVER_ICONS_STYLE);
    }
}
