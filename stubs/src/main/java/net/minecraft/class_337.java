// Stand-in for Minecraft's BossBarHud (intermediary class_337): the boss bars shown at the top of the HUD, by id.
// Each is drawn as its name over a 182x5 bar: a dark track and the filled part in the bar's colour.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private static final int BAR_WIDTH = 182;

    /** bossBars. */
    final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();

    /** Stand-in helper for the connection or launcher: the live map of shown bars (add, update, remove). */
    public Map<UUID, class_345> bossBars() {
        return field_2060;
    }

    /** render. */
    public void method_1796(class_332 context) {
        if (field_2060.isEmpty()) return;
        class_327 font = class_310.method_1551().field_1772;
        int screenWidth = context.method_51421();
        int y = 12;
        for (class_345 bar : field_2060.values()) {
            int x = screenWidth / 2 - BAR_WIDTH / 2;
            context.method_25294(x, y, x + BAR_WIDTH, y + 5, 0xFF202020);
            int filled = (int) (Math.max(0F, Math.min(1F, bar.method_5412())) * BAR_WIDTH);
            context.method_25294(x, y, x + filled, y + 5, color(bar.method_5420()));
            class_2561 name = bar.method_5414();
            context.method_27535(font, name, screenWidth / 2 - font.method_27525(name) / 2, y - 9, 0xFFFFFF);
            y += 19;
            if (y >= context.method_51443() / 3) break;
        }
    }

    private static int color(class_1259.class_1260 color) {
        return switch (color.method_5421()) {
            case "pink" -> 0xFFEC00B8;
            case "blue" -> 0xFF00B7EC;
            case "red" -> 0xFFEC3500;
            case "green" -> 0xFF1DEC00;
            case "yellow" -> 0xFFE9EC00;
            case "purple" -> 0xFF7B00EC;
            default -> 0xFFECECEC;
        };
    }
}
