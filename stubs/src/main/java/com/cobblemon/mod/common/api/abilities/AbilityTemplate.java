// Stand-in for Cobblemon's AbilityTemplate: an ability's name and the lang keys of its name and description.
package com.cobblemon.mod.common.api.abilities;

public final class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A lang key, e.g. "cobblemon.ability.overgrow". */
    public String getDisplayName() {
        return "cobblemon.ability." + name;
    }

    /** A lang key, e.g. "cobblemon.ability.overgrow.desc". */
    public String getDescription() {
        return "cobblemon.ability." + name + ".desc";
    }

    @Override
    public String toString() {
        return name;
    }
}
