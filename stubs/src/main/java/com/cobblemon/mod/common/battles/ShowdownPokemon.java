// Stand-in for Cobblemon's ShowdownPokemon: one Pokémon of a side as the battle request describes it.
package com.cobblemon.mod.common.battles;

import java.util.UUID;

public final class ShowdownPokemon {
    private final UUID uuid;
    private final String condition;
    private final boolean active;
    private final boolean reviving;

    /** condition is Showdown's text, e.g. "100/100" or "0 fnt". */
    public ShowdownPokemon(UUID uuid, String condition, boolean active, boolean reviving) {
        this.uuid = uuid;
        this.condition = condition;
        this.active = active;
        this.reviving = reviving;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getCondition() {
        return condition;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getReviving() {
        return reviving;
    }
}
