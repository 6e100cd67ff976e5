// Stand-in for Cobblemon's ClientParty: the client's copy of a party (six slots, empty ones null).
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ClientParty {
    private final UUID uuid;
    private final List<Pokemon> slots;

    public ClientParty(UUID uuid, int slotCount) {
        this.uuid = uuid;
        this.slots = new ArrayList<>(Collections.nCopies(slotCount, null));
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<Pokemon> getSlots() {
        return slots;
    }

    public Pokemon get(PartyPosition position) {
        int slot = position.getSlot();
        return slot >= 0 && slot < slots.size() ? slots.get(slot) : null;
    }

    /** Puts a Pokémon (or null) in a slot, as the server's updates do. */
    public void set(PartyPosition position, Pokemon pokemon) {
        slots.set(position.getSlot(), pokemon);
    }

    /** The slot holding the Pokémon with this UUID, or -1. */
    public int getPosition(UUID pokemonId) {
        for (int i = 0; i < slots.size(); i++) {
            Pokemon pokemon = slots.get(i);
            if (pokemon != null && pokemon.getUuid().equals(pokemonId)) return i;
        }
        return -1;
    }
}
