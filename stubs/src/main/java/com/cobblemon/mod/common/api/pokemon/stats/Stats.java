// Stand-in for Cobblemon's Stats enum: the six permanent stats with their Showdown ids.
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.Locale;

public enum Stats {
    HP("hp"),
    ATTACK("atk"),
    DEFENCE("def"),
    SPECIAL_ATTACK("spa"),
    SPECIAL_DEFENCE("spd"),
    SPEED("spe");

    private final String showdownId;

    Stats(String showdownId) {
        this.showdownId = showdownId;
    }

    public String getShowdownId() {
        return showdownId;
    }

    /** The stat named by a data key such as "special_attack" or a Showdown id such as "spa"; null if none. */
    public static Stats fromKey(String key) {
        for (Stats stat : values()) {
            if (stat.name().equalsIgnoreCase(key) || stat.showdownId.equalsIgnoreCase(key)) return stat;
        }
        String lower = key.toLowerCase(Locale.ROOT);
        return lower.equals("defense") ? DEFENCE : lower.equals("special_defense") ? SPECIAL_DEFENCE : null;
    }
}
