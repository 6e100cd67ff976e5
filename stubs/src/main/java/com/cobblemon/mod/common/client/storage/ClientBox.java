// Stand-in for Cobblemon's ClientBox: one PC box as the client sees it (30 slots, an optional name).
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;

public final class ClientBox {
    public static final int POKEMON_PER_BOX = 30;

    private final List<Pokemon> slots = new ArrayList<>(Collections.nCopies(POKEMON_PER_BOX, null));
    private class_2561 name;

    /** The 30 slots; an empty slot holds null. */
    public List<Pokemon> getSlots() {
        return slots;
    }

    /** Null when the box has no name of its own. */
    public class_2561 getName() {
        return name;
    }

    public void setName(class_2561 name) {
        this.name = name;
    }
}
