// Stand-in for Minecraft's SkinTextures (intermediary class_8685): the textures and model of a player's skin.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public record class_8685(class_2960 comp_1626, @Nullable String comp_1911, @Nullable class_2960 comp_1627,
                         @Nullable class_2960 comp_1628, class_7920 comp_1629, boolean comp_1630) {
    /** SkinTextures.Model. */
    public enum class_7920 {
        /** SLIM. */
        field_41122,
        /** WIDE. */
        field_41123
    }
}
