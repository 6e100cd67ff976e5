// Stand-in for Minecraft's RenderLayer (intermediary class_1921): a named layer with its vertex format and draw
// mode. GUI layers (overlay, text highlight) are painted by a draw context's buffers; the others draw nothing.
package net.minecraft;

public class class_1921 extends class_4668 {
    private static final class_1921 GUI_OVERLAY = new class_1921("gui_overlay", class_290.field_1576,
            class_293.class_5596.field_27382, true, false);
    private static final class_1921 GUI_TEXT_HIGHLIGHT = new class_1921("gui_text_highlight", class_290.field_1576,
            class_293.class_5596.field_27382, true, true);

    private final class_293 format;
    private final class_293.class_5596 drawMode;
    private final boolean gui;
    private final boolean highlight;

    private class_1921(String name, class_293 format, class_293.class_5596 drawMode, boolean gui, boolean highlight) {
        super(name);
        this.format = format;
        this.drawMode = drawMode;
        this.gui = gui;
        this.highlight = highlight;
    }

    /** of(name, format, mode, bufferSize, crumbling, translucent, parameters). */
    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 drawMode, int bufferSize,
                                          boolean hasCrumbling, boolean translucent, class_4688 parameters) {
        // This ignores the buffer size, crumbling, translucency and parameters, and keeps only the
        // name, format and draw mode. The game's RenderLayer.of builds a multi-phase layer from
        // all of them.
        return new class_1921(name, format, drawMode, false, false);
    }

    /** getGuiOverlay. */
    public static class_1921 method_51784() {
        return GUI_OVERLAY;
    }

    /** getGuiTextHighlight. */
    public static class_1921 method_51786() {
        return GUI_TEXT_HIGHLIGHT;
    }

    /** getEntityCutoutNoCull(texture). */
    public static class_1921 method_23576(class_2960 texture) {
        // This builds a new layer on each call, while the game memoizes this layer per texture.
        return new class_1921("entity_cutout_no_cull[" + texture + "]", class_290.field_1580,
                class_293.class_5596.field_27382, false, false);
    }

    boolean isGui() {
        return gui;
    }

    boolean isHighlight() {
        return highlight;
    }

    /** RenderLayer.MultiPhaseParameters: the phases of a layer (kept by name only). */
    public static final class class_4688 {
        private class_4688() {
        }

        /** builder. */
        public static class_4689 method_23598() {
            return new class_4689();
        }

        /** MultiPhaseParameters.Builder. */
        public static final class class_4689 {
            private class_4689() {
            }

            /** program. */
            public class_4689 method_34578(class_4668 program) {
                // Each builder setter here ignores its argument and returns the builder, and build
                // yields empty parameters. The game's builder records every phase.
                return this;
            }

            /** texture. */
            public class_4689 method_34577(class_4668 texture) {
                return this;
            }

            /** transparency. */
            public class_4689 method_23615(class_4668 transparency) {
                return this;
            }

            /** depthTest. */
            public class_4689 method_23604(class_4668 depthTest) {
                return this;
            }

            /** cull. */
            public class_4689 method_23603(class_4668 cull) {
                return this;
            }

            /** writeMaskState. */
            public class_4689 method_23616(class_4668 writeMask) {
                return this;
            }

            /** lightmap. */
            public class_4689 method_23608(class_4668 lightmap) {
                return this;
            }

            /** overlay. */
            public class_4689 method_23611(class_4668 overlay) {
                return this;
            }

            /** lineWidth. */
            public class_4689 method_23609(class_4668 lineWidth) {
                return this;
            }

            /** layering. */
            public class_4689 method_23607(class_4668 layering) {
                return this;
            }

            /** build(affectsOutline). */
            public class_4688 method_23617(boolean affectsOutline) {
                return new class_4688();
            }
        }
    }
}
