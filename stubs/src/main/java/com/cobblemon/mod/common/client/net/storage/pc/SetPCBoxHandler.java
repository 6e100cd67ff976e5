// Stand-in for Cobblemon's SetPCBoxHandler: puts a received box into the client's copy of that PC.
package com.cobblemon.mod.common.client.net.storage.pc;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientBox;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.net.messages.client.storage.pc.SetPCBoxPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.class_310;

public final class SetPCBoxHandler {
    public static final SetPCBoxHandler INSTANCE = new SetPCBoxHandler();

    private SetPCBoxHandler() {
    }

    /** Does nothing for an unknown store or box. */
    public void handle(SetPCBoxPacket packet, class_310 client) {
        ClientPC pc = CobblemonClient.INSTANCE.getStorage().getPcStores().get(packet.getStoreID());
        if (pc == null || packet.getBoxNumber() < 0 || packet.getBoxNumber() >= pc.getBoxes().size()) return;
        List<Pokemon> slots = pc.getBoxes().get(packet.getBoxNumber()).getSlots();
        for (int slot = 0; slot < ClientBox.POKEMON_PER_BOX; slot++) slots.set(slot, packet.getPokemon().get(slot));
    }
}
