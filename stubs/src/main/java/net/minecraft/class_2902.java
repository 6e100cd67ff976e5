// Stand-in for Minecraft's Heightmap (intermediary class_2902): only its type names are used, to ask a
// world for the top block of a column.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13202
    }
}
