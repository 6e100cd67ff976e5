// Stand-in for Cobblemon's RidingProperties: a form's seats (by locator name) and its behaviours per riding style.
package com.cobblemon.mod.common.api.riding;

import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings;

import java.util.List;
import java.util.Map;

public final class RidingProperties {
    public static final RidingProperties NONE = new RidingProperties(List.of(), null);

    private final List<String> seats;
    private final Map<RidingStyle, RidingBehaviourSettings> behaviours;

    /** behaviours may be null: the form defines no riding behaviour. */
    public RidingProperties(List<String> seats, Map<RidingStyle, RidingBehaviourSettings> behaviours) {
        this.seats = List.copyOf(seats);
        this.behaviours = behaviours == null ? null : Map.copyOf(behaviours);
    }

    public List<String> getSeats() {
        return seats;
    }

    public Map<RidingStyle, RidingBehaviourSettings> getBehaviours() {
        return behaviours;
    }
}
