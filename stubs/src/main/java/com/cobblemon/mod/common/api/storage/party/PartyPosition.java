// Stand-in for Cobblemon's PartyPosition: a party slot number (0-5).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.StorePosition;

public final class PartyPosition implements StorePosition {
    private final int slot;

    public PartyPosition(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PartyPosition other && other.slot == slot;
    }

    @Override
    public int hashCode() {
        return slot;
    }

    @Override
    public String toString() {
        return "PartyPosition(slot=" + slot + ")";
    }
}
