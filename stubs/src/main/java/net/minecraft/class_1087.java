// Stand-in for Minecraft's BakedModel (intermediary class_1087): an item or block model ready to draw.
package net.minecraft;

public interface class_1087 {
    /** isSideLit: lit like a block (true) or flat like a generated item (false). */
    boolean method_24304();

    /** hasDepth: a 3D model (true) or a flat item (false). */
    boolean method_4712();
}
