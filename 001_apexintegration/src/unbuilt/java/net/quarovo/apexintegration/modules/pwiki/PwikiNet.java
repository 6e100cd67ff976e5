/*
 * Tracks pwiki species requests through a MenuNet, treating any species held in PwikiCache as
 * ready; reset swaps in a fresh MenuNet, so earlier request state is dropped.
 */
package net.quarovo.apexintegration.modules.pwiki;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.net.MenuNet;
import net.quarovo.apexintegration.packets.pwiki.PwikiRequestPacket;

@Environment(EnvType.CLIENT)
public final class PwikiNet {
    private static MenuNet menuNet = new MenuNet("pwiki");

    private PwikiNet() {}

    public static MenuNet net() {
        return menuNet;
    }

    /** Requests a species unless it is cached, or its last request failed and [refetch] is false. */
    public static void request(String speciesId, boolean refetch) {
        if (PwikiCache.get(speciesId) != null) return;
        if (!refetch && menuNet.state(speciesId) == LoadState.FAILED) return;
        menuNet.request(speciesId, requestId ->
                new PwikiRequestPacket(1, requestId, "species", speciesId, false).send());
    }

    public static LoadState state(String speciesId) {
        // The cache takes precedence, so a stored species reads READY whatever MenuNet recorded.
        return PwikiCache.get(speciesId) != null ? LoadState.READY : menuNet.state(speciesId);
    }

    static void reset() {
        menuNet = new MenuNet("pwiki");
    }
}
