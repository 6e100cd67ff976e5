package net.quarovo.apexintegration.modules.pwiki;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.net.MenuNet;
import net.quarovo.apexintegration.packets.pwiki.PwikiRequestPacket;

@Environment(EnvType.CLIENT)
public final class PwikiNet {
    /** Request protocol version - rides every request and the hello. */
    public static final int VERSION = 3;

    /** Open packet page that asks for the browse view. */
    public static final String PAGE_BROWSE = "BROWSE";

    private static MenuNet menuNet = new MenuNet("pwiki");

    private PwikiNet() {}

    public static MenuNet net() {
        return menuNet;
    }

    /**
     * Sends a {@link PwikiRequestPacket} {@code species} request unless the species
     * is already cached.
     */
    public static void request(String id, boolean force) {
        // A cached species is never requested again, even when forced.
        if (PwikiCache.get(id) != null) return;
        // a failed id is only asked again when forced
        if (!force && menuNet.state(id) == LoadState.FAILED) return;
        // MenuNet supplies the request id; the hello always goes out with id 0.
        menuNet.request(id, requestId ->
                new PwikiRequestPacket(VERSION, requestId, "species", id, false).send());
    }

    /** Ready when the species is cached, else the request tracker's state. */
    public static LoadState state(String id) {
        return PwikiCache.get(id) != null ? LoadState.READY : menuNet.state(id);
    }

    static void reset() {
        // A fresh tracker drops every pending and failed state, so callers must fetch it through
        // net() each time rather than keep a reference.
        menuNet = new MenuNet("pwiki");
    }
}
