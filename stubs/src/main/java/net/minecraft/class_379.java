// Stand-in for Minecraft's Glyph (intermediary class_379): one glyph of a font with its advance.
package net.minecraft;

public interface class_379 {
    /** getAdvance. */
    float method_16799();

    /** getAdvance(bold): one more for bold. */
    default float method_16798(boolean bold) {
        return method_16799() + (bold ? 1.0F : 0.0F);
    }
}
