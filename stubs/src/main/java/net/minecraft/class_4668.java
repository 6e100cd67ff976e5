// Stand-in for Minecraft's RenderPhase (intermediary class_4668): a named piece of render state. The stand-in only
// keeps the name; no GL state is set.
package net.minecraft;

import java.util.OptionalDouble;
import java.util.function.Supplier;

public class class_4668 {
    /** POSITION_COLOR_PROGRAM. */
    public static final class_4668 field_29442 = new class_4668("position_color_program");
    /** LINES_PROGRAM. */
    public static final class_4668 field_29433 = new class_4668("rendertype_lines_program");
    /** TRANSLUCENT_TRANSPARENCY. */
    public static final class_4668 field_21370 = new class_4668("translucent_transparency");
    /** ALWAYS_DEPTH_TEST. */
    public static final class_4668 field_21346 = new class_4668("depth_test_always");
    /** LEQUAL_DEPTH_TEST. */
    public static final class_4668 field_21348 = new class_4668("depth_test_lequal");
    /** DISABLE_CULLING. */
    public static final class_4668 field_21345 = new class_4668("no_cull");
    /** COLOR_MASK. */
    public static final class_4668 field_21350 = new class_4668("color_write");
    /** VIEW_OFFSET_Z_LAYERING. */
    public static final class_4668 field_22241 = new class_4668("view_offset_z_layering");
    /** ENABLE_LIGHTMAP. */
    public static final class_4668 field_21383 = new class_4668("lightmap");
    /** ENABLE_OVERLAY_COLOR. */
    public static final class_4668 field_21385 = new class_4668("overlay");

    protected final String name;

    public class_4668(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** RenderPhase.ShaderProgram: the program comes from the supplier when drawn. */
    public static class class_5942 extends class_4668 {
        public class_5942(Supplier<class_5944> supplier) {
            super("shader");
        }
    }

    /** RenderPhase.Texture. */
    public static class class_4683 extends class_4668 {
        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            super("texture[" + id + "]");
        }
    }

    /** RenderPhase.LineWidth. */
    public static class class_4677 extends class_4668 {
        public class_4677(OptionalDouble width) {
            super("line_width[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]");
        }
    }
}
