// Stand-in for Cobblemon's ElementalType: one Pokémon type with its name and translated display name.
package com.cobblemon.mod.common.api.types;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String showdownId() {
        return name;
    }

    /** The lang entry of the name; the capitalised name shows when the lang has no entry. */
    public class_5250 getDisplayName() {
        return class_2561.method_48321("cobblemon.type." + name, Character.toUpperCase(name.charAt(0)) + name.substring(1));
    }

    @Override
    public String toString() {
        return name;
    }
}
