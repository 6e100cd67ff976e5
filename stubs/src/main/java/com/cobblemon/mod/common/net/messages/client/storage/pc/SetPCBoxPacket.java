// Stand-in for Cobblemon's SetPCBoxPacket: the server sends the whole contents of one PC box (slot -> Pokémon;
// slots left out are empty). Play payload cobblemon:set_pc_box: UUID store id, var-int box, var-int count, then per
// Pokémon its var-int slot and the Pokémon (see Pokemon.saveToBuffer). SetPCBoxHandler applies it.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class SetPCBoxPacket implements class_8710 {
    public static final class_9154<SetPCBoxPacket> ID = new class_9154<>(class_2960.method_60655("cobblemon", "set_pc_box"));

    public static final class_9139<class_9129, SetPCBoxPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, SetPCBoxPacket packet) -> {
                buf.method_10797(packet.storeID).method_10804(packet.boxNumber).method_10804(packet.pokemon.size());
                packet.pokemon.forEach((slot, pokemon) -> {
                    buf.method_10804(slot);
                    pokemon.saveToBuffer(buf);
                });
            },
            buf -> {
                UUID store = buf.method_10790();
                int box = buf.method_10816();
                int count = buf.method_10816();
                Map<Integer, Pokemon> pokemon = new LinkedHashMap<>();
                for (int i = 0; i < count; i++) pokemon.put(buf.method_10816(), Pokemon.loadFromBuffer(buf));
                return new SetPCBoxPacket(store, box, pokemon);
            });

    private final UUID storeID;
    private final int boxNumber;
    private final Map<Integer, Pokemon> pokemon;

    public SetPCBoxPacket(UUID storeID, int boxNumber, Map<Integer, Pokemon> pokemon) {
        this.storeID = storeID;
        this.boxNumber = boxNumber;
        this.pokemon = new LinkedHashMap<>(pokemon);
    }

    @Override
    public class_9154<SetPCBoxPacket> method_56479() {
        return ID;
    }

    public UUID getStoreID() {
        return storeID;
    }

    public int getBoxNumber() {
        return boxNumber;
    }

    public Map<Integer, Pokemon> getPokemon() {
        return pokemon;
    }

    @Override
    public String toString() {
        return "SetPCBoxPacket[storeID=" + storeID + ", boxNumber=" + boxNumber + ", pokemon=" + pokemon + "]";
    }
}
