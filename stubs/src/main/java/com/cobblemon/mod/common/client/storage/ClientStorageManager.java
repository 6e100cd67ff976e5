// Stand-in for Cobblemon's ClientStorageManager: the party and PC stores the server has sent to this client.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class ClientStorageManager {
    private ClientParty myParty = new ClientParty(new UUID(0L, 0L), 6);
    private final Map<UUID, ClientParty> partyStores = new LinkedHashMap<>();
    private final Map<UUID, ClientPC> pcStores = new LinkedHashMap<>();

    /** The player's own party; empty slots until the server fills them. */
    public ClientParty getParty() {
        return myParty;
    }

    public Map<UUID, ClientParty> getPartyStores() {
        return partyStores;
    }

    public Map<UUID, ClientPC> getPcStores() {
        return pcStores;
    }

    /** Adds a party store; the player's own one ("mine") also becomes getParty(). */
    public ClientParty createParty(boolean mine, UUID uuid, int slots) {
        ClientParty party = new ClientParty(uuid, slots);
        partyStores.put(uuid, party);
        if (mine) myParty = party;
        return party;
    }

    public ClientPC createPC(UUID uuid, int boxes) {
        ClientPC pc = new ClientPC(uuid, boxes);
        pcStores.put(uuid, pc);
        return pc;
    }

    /** The Pokémon with this UUID in the player's party or any known store; null when there is none. */
    public Pokemon findPokemon(UUID uuid) {
        for (Pokemon pokemon : myParty.getSlots()) {
            if (pokemon != null && pokemon.getUuid().equals(uuid)) return pokemon;
        }
        for (ClientParty party : partyStores.values()) {
            for (Pokemon pokemon : party.getSlots()) {
                if (pokemon != null && pokemon.getUuid().equals(uuid)) return pokemon;
            }
        }
        for (ClientPC pc : pcStores.values()) {
            for (ClientBox box : pc.getBoxes()) {
                for (Pokemon pokemon : box.getSlots()) {
                    if (pokemon != null && pokemon.getUuid().equals(uuid)) return pokemon;
                }
            }
        }
        return null;
    }
}
