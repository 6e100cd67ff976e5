// Stand-in for Minecraft's VertexFormats (intermediary class_290): the vertex layouts the mod names.
package net.minecraft;

public final class class_290 {
    /** POSITION_COLOR. */
    public static final class_293 field_1576 = new class_293("position_color");
    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL. */
    public static final class_293 field_1580 = new class_293("position_color_texture_overlay_light_normal");
    /** LINES. */
    public static final class_293 field_29337 = new class_293("lines");

    private class_290() {
    }
}
