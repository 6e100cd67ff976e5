// Stand-in for Cobblemon's FormData: one form of a species with its types, stats, abilities, moves, drops and
// riding data. Values come from the species JSON files (see PokemonSpecies); a form inherits what it does not set.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FormData {
    private final String name;
    private final List<String> aspects;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Map<Stats, Integer> baseStats;
    private final float maleRatio;
    private final float height;
    private final float weight;
    private final float baseScale;
    private final ExperienceGroup experienceGroup;
    private final Set<EggGroup> eggGroups;
    private final List<PotentialAbility> abilities;
    private final Learnset moves;
    private final List<String> pokedex;
    private final DropTable drops;
    private final RidingProperties riding;

    public FormData(String name, List<String> aspects, ElementalType primaryType, ElementalType secondaryType,
                    Map<Stats, Integer> baseStats, float maleRatio, float height, float weight, float baseScale,
                    ExperienceGroup experienceGroup, Set<EggGroup> eggGroups, List<PotentialAbility> abilities,
                    Learnset moves, List<String> pokedex, DropTable drops, RidingProperties riding) {
        // Each getter returns exactly what was passed in, whereas Cobblemon's FormData falls back
        // to its species' value for a field the form leaves unset; this stub never does that, so a
        // caller must pass complete values.
        this.name = name;
        this.aspects = List.copyOf(aspects);
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = baseStats.isEmpty() ? Map.of() : Collections.unmodifiableMap(new EnumMap<>(baseStats));
        this.maleRatio = maleRatio;
        this.height = height;
        this.weight = weight;
        this.baseScale = baseScale;
        this.experienceGroup = experienceGroup;
        this.eggGroups = Collections.unmodifiableSet(new LinkedHashSet<>(eggGroups));
        this.abilities = List.copyOf(abilities);
        this.moves = moves;
        this.pokedex = List.copyOf(pokedex);
        this.drops = drops;
        this.riding = riding;
    }

    public String getName() {
        return name;
    }

    public List<String> getAspects() {
        return aspects;
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    /** Null for a single-typed form. */
    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    public Iterable<ElementalType> getTypes() {
        List<ElementalType> types = new ArrayList<>();
        types.add(primaryType);
        if (secondaryType != null) types.add(secondaryType);
        return types;
    }

    public Map<Stats, Integer> getBaseStats() {
        return baseStats;
    }

    /** Share of males from 0 to 1; negative for a genderless form. */
    public float getMaleRatio() {
        return maleRatio;
    }

    /** In tenths of a metre. */
    public float getHeight() {
        return height;
    }

    /** In tenths of a kilogram. */
    public float getWeight() {
        return weight;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public ExperienceGroup getExperienceGroup() {
        return experienceGroup;
    }

    public Set<EggGroup> getEggGroups() {
        return eggGroups;
    }

    public List<PotentialAbility> getAbilities() {
        return abilities;
    }

    public Learnset getMoves() {
        return moves;
    }

    /** Lang keys of the form's Pokédex entries. */
    public List<String> getPokedex() {
        return pokedex;
    }

    public DropTable getDrops() {
        return drops;
    }

    public RidingProperties getRiding() {
        return riding;
    }

    @Override
    public String toString() {
        return name;
    }
}
