package net.quarovo.apexintegration.modules.cosmetics.models;

import net.minecraft.class_1799;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.jetbrains.annotations.Nullable;

/**
 * One wearable cosmetic slot of the player: the item really worn, one picked for preview, and the
 * one under the mouse.
 */
public class Cosmetic {
    public final CosmeticType type;

    public @Nullable CosmeticSlot original;
    public @Nullable CosmeticSlot preview;
    public @Nullable CosmeticSlot hover;

    public Cosmetic(CosmeticType type) {
        this.type = type;
    }

    public void setOriginal(@Nullable CosmeticSlot original) {
        this.original = original;
    }

    /**
     * What the preview wears: the previewed item, else the hovered one when hover preview is on,
     * else the real one, else nothing.
     */
    public CosmeticSlot getContents() {
        if (preview != null) return preview;
        if (hover != null && UserOptions.getContainerMenus().isShowOnHover()) return hover;
        if (original != null) return original;
        return new CosmeticSlot(class_1799.field_8037);
    }
}
