// Stand-in for Cobblemon's Nature: a nature's id and the lang key of its display name.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public final class Nature {
    private final class_2960 name;
    private final String displayName;

    public Nature(class_2960 name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public class_2960 getName() {
        return name;
    }

    /** A lang key, e.g. "cobblemon.nature.adamant". */
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
