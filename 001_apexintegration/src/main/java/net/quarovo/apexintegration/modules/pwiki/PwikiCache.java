/*
 * Holds species packets from the server, keyed by species id, and bumps version on every store and
 * clear, so a reader can detect any change by comparing with a version it saw earlier.
 */
package net.quarovo.apexintegration.modules.pwiki;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

@Environment(EnvType.CLIENT)
public final class PwikiCache {
    private static final Map<String, PwikiSpeciesPacket> SPECIES = new HashMap<>();
    private static int version;

    private PwikiCache() {}

    public static int version() {
        return version;
    }

    public static PwikiSpeciesPacket get(String speciesId) {
        return SPECIES.get(speciesId);
    }

    static void store(PwikiSpeciesPacket pack) {
        SPECIES.put(pack.speciesId(), pack);
        version++;
    }

    static void clear() {
        SPECIES.clear();
        version++;
    }
}
