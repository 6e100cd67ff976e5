// Stand-in for Minecraft's BossBar (intermediary class_1259): a bar at the top of the screen with its id,
// title, progress, colour (class_1260) and style (class_1261).
package net.minecraft;

import java.util.UUID;

public abstract class class_1259 {
    /**
     * The id is stored, but nothing here returns it, while the game's BossBar gives it through
     * getUuid.
     */
    private final UUID uuid;
    protected class_2561 field_5777;
    protected float field_5774;
    protected class_1260 field_5778;
    protected class_1261 field_5779;

    public class_1259(UUID uuid, class_2561 name, class_1260 color, class_1261 style) {
        this.uuid = uuid;
        this.field_5777 = name;
        this.field_5778 = color;
        this.field_5779 = style;
        this.field_5774 = 1.0F;
    }

    public class_2561 method_5414() {
        return field_5777;
    }

    public float method_5412() {
        return field_5774;
    }

    public class_1260 method_5420() {
        return field_5778;
    }

    public enum class_1260 {
        field_5788("pink"),
        field_5780("blue"),
        field_5784("red"),
        field_5785("green"),
        field_5782("yellow"),
        field_5783("purple"),
        field_5786("white");

        private final String name;

        class_1260(String name) {
            this.name = name;
        }

        public String method_5421() {
            return name;
        }
    }

    public enum class_1261 {
        field_5795,
        field_5796,
        field_5791,
        field_5793,
        field_5790
    }
}
