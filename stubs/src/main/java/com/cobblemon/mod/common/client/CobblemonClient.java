// Stand-in for Cobblemon's client object: the client's Pokémon storage, the battle in progress (if any) and the
// last PC box viewed.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.storage.ClientStorageManager;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final ClientStorageManager storage = new ClientStorageManager();
    private ClientBattle battle;
    private int lastPcBoxViewed;
    private boolean initialized;

    private CobblemonClient() {
    }

    /** Cobblemon's client start: registers the payloads the server sends (once; later calls do nothing). */
    public synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        CobblemonNetwork.registerClientBound();
    }

    public ClientStorageManager getStorage() {
        return storage;
    }

    /** Null when not in a battle. */
    public ClientBattle getBattle() {
        return battle;
    }

    public void setBattle(ClientBattle battle) {
        this.battle = battle;
    }

    public int getLastPcBoxViewed() {
        return lastPcBoxViewed;
    }

    public void setLastPcBoxViewed(int lastPcBoxViewed) {
        this.lastPcBoxViewed = lastPcBoxViewed;
    }
}
