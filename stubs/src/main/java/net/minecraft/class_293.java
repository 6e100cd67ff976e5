// Stand-in for Minecraft's VertexFormat (intermediary class_293): a named vertex layout, and the draw modes.
package net.minecraft;

public class class_293 {
    private final String name;

    class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** VertexFormat.DrawMode. */
    public enum class_5596 {
        /** LINES. */
        field_27377,
        /** QUADS. */
        field_27382
    }
}
