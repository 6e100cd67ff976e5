// Stand-in for Cobblemon's ElementalTypes registry: the eighteen Pokémon types, looked up by name.
package com.cobblemon.mod.common.api.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ElementalTypes {
    private static final List<ElementalType> ALL = new ArrayList<>();

    static {
        for (String name : new String[] {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"}) {
            ALL.add(new ElementalType(name));
        }
    }

    private ElementalTypes() {
    }

    /** The type with this name (any case), or null. */
    public static ElementalType get(String name) {
        if (name == null) return null;
        String key = name.toLowerCase(Locale.ROOT);
        for (ElementalType type : ALL) {
            if (type.getName().equals(key)) return type;
        }
        return null;
    }

    public static List<ElementalType> all() {
        return Collections.unmodifiableList(ALL);
    }
}
