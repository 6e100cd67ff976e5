// Stand-in for Cobblemon's ExperienceGroup: a growth rate, known here only by its name.
package com.cobblemon.mod.common.api.pokemon.experience;

public final class ExperienceGroup {
    private final String name;

    public ExperienceGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
