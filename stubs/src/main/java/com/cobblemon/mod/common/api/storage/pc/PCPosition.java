// Stand-in for Cobblemon's PCPosition: a PC box number and a slot in that box (0-29).
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.StorePosition;

public final class PCPosition implements StorePosition {
    private final int box;
    private final int slot;

    public PCPosition(int box, int slot) {
        this.box = box;
        this.slot = slot;
    }

    public int getBox() {
        return box;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PCPosition other && other.box == box && other.slot == slot;
    }

    @Override
    public int hashCode() {
        return box * 31 + slot;
    }

    @Override
    public String toString() {
        return "PCPosition(box=" + box + ", slot=" + slot + ")";
    }
}
