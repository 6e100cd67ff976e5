// Stand-in for Cobblemon's DamageCategory: physical, special or status, with its row on the category sheet.
package com.cobblemon.mod.common.api.moves.categories;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public enum DamageCategory {
    PHYSICAL(0),
    SPECIAL(1),
    STATUS(2);

    private final int textureXMultiplier;

    DamageCategory(int textureXMultiplier) {
        this.textureXMultiplier = textureXMultiplier;
    }

    public int getTextureXMultiplier() {
        return textureXMultiplier;
    }

    public class_5250 getDisplayName() {
        String lower = name().toLowerCase(Locale.ROOT);
        return class_2561.method_48321("cobblemon.move.category." + lower, Character.toUpperCase(lower.charAt(0)) + lower.substring(1));
    }
}
