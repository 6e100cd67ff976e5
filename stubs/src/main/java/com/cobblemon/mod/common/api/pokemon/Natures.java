// Stand-in for Cobblemon's Natures registry: the twenty-five natures, looked up by id.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Nature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2960;

public final class Natures {
    private static final List<Nature> ALL = new ArrayList<>();

    static {
        for (String name : new String[] {"hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile", "relaxed",
                "impish", "lax", "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet", "bashful",
                "rash", "calm", "gentle", "sassy", "careful", "quirky"}) {
            ALL.add(new Nature(class_2960.method_60655("cobblemon", name), "cobblemon.nature." + name));
        }
    }

    private Natures() {
    }

    public static Collection<Nature> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** The nature with this id, or null. */
    public static Nature getNature(class_2960 name) {
        for (Nature nature : ALL) {
            if (nature.getName().equals(name)) return nature;
        }
        return null;
    }
}
