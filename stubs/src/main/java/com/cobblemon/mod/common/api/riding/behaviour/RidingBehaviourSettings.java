// Stand-in for Cobblemon's RidingBehaviourSettings: the stat ranges of one riding style.
package com.cobblemon.mod.common.api.riding.behaviour;

import com.cobblemon.mod.common.api.riding.stats.RidingStat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import kotlin.ranges.IntRange;

public final class RidingBehaviourSettings {
    private final Map<RidingStat, IntRange> stats;

    public RidingBehaviourSettings(Map<RidingStat, IntRange> stats) {
        this.stats = stats.isEmpty() ? Map.of() : Collections.unmodifiableMap(new EnumMap<>(stats));
    }

    public Map<RidingStat, IntRange> getStats() {
        return stats;
    }
}
