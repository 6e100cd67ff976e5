// Stand-in for Cobblemon's IVs: a Pokémon's individual values per stat, with hyper-trained overrides for battle.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

import java.util.EnumMap;
import java.util.Map;

public final class IVs {
    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);
    private final Map<Stats, Integer> hyperTrained = new EnumMap<>(Stats.class);

    public void set(Stats stat, int value) {
        values.put(stat, value);
    }

    public void setHyperTrainedIV(Stats stat, int value) {
        hyperTrained.put(stat, value);
    }

    /** The stat's IV, 0 when unset. */
    public int getOrDefault(Stats stat) {
        return values.getOrDefault(stat, 0);
    }

    /** The IV used in battle: the hyper-trained value when there is one. */
    public int getEffectiveBattleIV(Stats stat) {
        return hyperTrained.getOrDefault(stat, getOrDefault(stat));
    }
}
