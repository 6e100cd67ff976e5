// Stand-in for Cobblemon's BoxStorageSlot: a slot of the PC box on show.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class BoxStorageSlot extends StorageSlot {
    private final StorageWidget parent;
    private final ClientPC pc;
    private final PCPosition position;

    public BoxStorageSlot(ClientPC pc, StorageWidget parent, PCPosition position, int x, int y) {
        super(x, y, parent);
        this.pc = pc;
        this.parent = parent;
        this.position = position;
    }

    public PCPosition getPosition() {
        return position;
    }

    @Override
    public Pokemon getPokemon() {
        return pc.get(position);
    }
}
