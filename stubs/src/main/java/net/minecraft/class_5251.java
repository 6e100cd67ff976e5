// Stand-in for Minecraft's TextColor (intermediary class_5251): an RGB text colour, optionally named after a Formatting.
package net.minecraft;

import com.mojang.serialization.DataResult;
import org.jetbrains.annotations.Nullable;

public final class class_5251 {
    private final int rgb;
    @Nullable
    private final String name;

    private class_5251(int rgb, @Nullable String name) {
        this.rgb = rgb & 0xFFFFFF;
        this.name = name;
    }

    /** fromRgb. */
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb, null);
    }

    /** fromFormatting: null for modifiers and reset. */
    @Nullable
    public static class_5251 method_27718(class_124 formatting) {
        Integer value = formatting.method_532();
        // Builds a new instance on each call, unlike Minecraft, where fromFormatting hands back
        // one shared colour per formatting, so code that compares these colours with == can fail
        // here; equals still matches them.
        return value == null ? null : new class_5251(value, formatting.method_537());
    }

    /** parse: "#RRGGBB" or a colour name such as "red". */
    public static DataResult<class_5251> method_27719(String text) {
        if (text.startsWith("#")) {
            try {
                int value = Integer.parseInt(text.substring(1), 16);
                if (value < 0 || value > 0xFFFFFF) {
                    return DataResult.error(() -> "Color value out of range: " + text);
                }
                return DataResult.success(method_27717(value));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        class_124 formatting = class_124.method_533(text);
        class_5251 color = formatting == null ? null : method_27718(formatting);
        return color == null ? DataResult.error(() -> "Invalid color name: " + text) : DataResult.success(color);
    }

    /** getRgb. */
    public int method_27716() {
        return rgb;
    }

    /** getName: the formatting name, or "#RRGGBB". */
    public String method_27721() {
        return name != null ? name : String.format("#%06X", rgb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5251 other && rgb == other.rgb && java.util.Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return 31 * rgb + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        return method_27721();
    }
}
