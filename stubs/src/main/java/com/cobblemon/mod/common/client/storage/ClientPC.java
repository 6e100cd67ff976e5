// Stand-in for Cobblemon's ClientPC: the client's copy of a PC store, box by box.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientPC {
    private final UUID uuid;
    private final List<ClientBox> boxes = new ArrayList<>();

    public ClientPC(UUID uuid, int boxCount) {
        this.uuid = uuid;
        for (int i = 0; i < boxCount; i++) boxes.add(new ClientBox());
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<ClientBox> getBoxes() {
        return boxes;
    }

    /** The Pokémon at a position; null for an empty slot or a position outside the PC. */
    public Pokemon get(PCPosition position) {
        if (position.getBox() < 0 || position.getBox() >= boxes.size()) return null;
        if (position.getSlot() < 0 || position.getSlot() >= ClientBox.POKEMON_PER_BOX) return null;
        return boxes.get(position.getBox()).getSlots().get(position.getSlot());
    }

    /** Puts a Pokémon (or null) at a position, as the server's updates do. */
    public void set(PCPosition position, Pokemon pokemon) {
        boxes.get(position.getBox()).getSlots().set(position.getSlot(), pokemon);
    }

    /** Where this Pokémon (same UUID) is, or null. */
    public PCPosition getPosition(Pokemon pokemon) {
        for (int box = 0; box < boxes.size(); box++) {
            List<Pokemon> slots = boxes.get(box).getSlots();
            for (int slot = 0; slot < slots.size(); slot++) {
                Pokemon held = slots.get(slot);
                if (held != null && held.getUuid().equals(pokemon.getUuid())) return new PCPosition(box, slot);
            }
        }
        return null;
    }
}
