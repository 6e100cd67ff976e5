// Stand-in for Cobblemon's SetPCPokemonPacket: the server puts a Pokémon in a PC slot. Play payload
// cobblemon:set_pc_pokemon: UUID store id, var-int box, var-int slot, then the Pokémon (see Pokemon.saveToBuffer).
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SetPCPokemonPacket(UUID storeID, int box, int slot, Pokemon pokemon) implements class_8710 {
    public static final class_9154<SetPCPokemonPacket> ID =
            new class_9154<>(class_2960.method_60655("cobblemon", "set_pc_pokemon"));

    public static final class_9139<class_9129, SetPCPokemonPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, SetPCPokemonPacket packet) -> {
                buf.method_10797(packet.storeID).method_10804(packet.box).method_10804(packet.slot);
                packet.pokemon.saveToBuffer(buf);
            },
            buf -> new SetPCPokemonPacket(buf.method_10790(), buf.method_10816(), buf.method_10816(),
                    Pokemon.loadFromBuffer(buf)));

    @Override
    public class_9154<SetPCPokemonPacket> method_56479() {
        return ID;
    }

    /** Does nothing for an unknown store or a box the PC does not have. */
    public void handle(class_310 client) {
        ClientPC pc = CobblemonClient.INSTANCE.getStorage().getPcStores().get(storeID);
        if (pc != null && box >= 0 && box < pc.getBoxes().size()) pc.set(new PCPosition(box, slot), pokemon);
    }
}
