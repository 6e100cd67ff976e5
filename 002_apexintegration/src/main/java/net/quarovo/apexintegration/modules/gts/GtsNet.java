package net.quarovo.apexintegration.modules.gts;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.net.MenuNet;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;

/**
 * The requests the GTS's screens send, tracked through the menu kit's
 * {@link MenuNet}.
 *
 * <p>Each request gets its own id; an answer whose id is no longer pending is
 * not handed to the cache.
 */
@Environment(EnvType.CLIENT)
public final class GtsNet {
    private GtsNet() {
    }

    /** The kit's tracker for the auction's requests. */
    private static MenuNet net = new MenuNet("gts");

    /** The screen keys that are currently asked, by request id. */
    private static final Map<Integer, String> ASKED = new HashMap<>();

    public static MenuNet net() {
        return net;
    }

    /**
     * Asks for something through the kit, remembering the key while the
     * request is pending.
     *
     * @return the key, which is also how the caller reads what came back
     */
    public static String request(GtsRequestPacket query) {
        String key = query.key();
        int id = net.request(key, requestId -> query.id(requestId).send());
        // A negative id is never put in ASKED, so no answer can be cached for it.
        if (id >= 0) {
            ASKED.put(id, key);
        }

        return key;
    }

    public static LoadState state(String key) {
        return net.state(key);
    }

    /** Called when the server answers, before the answer is handed to the cache. */
    static String arrived(int requestId) {
        // Removing the id means a second answer with the same id returns null and is not cached.
        String key = ASKED.remove(requestId);
        if (key != null) {
            net.resolve(requestId);
        }

        return key;
    }

    /** Sends a one-way action under the kit's guard. */
    public static void action(Button source, GtsActionPacket action) {
        net.action(source, requestId -> action.id(requestId).send());
    }

    /**
     * Resolving or refusing also forgets the id, so a late answer for it is not cached.
     */
    static void resolve(int requestId) {
        ASKED.remove(requestId);
        net.resolve(requestId);
    }

    static void refuse(int requestId, class_2561 why) {
        ASKED.remove(requestId);
        net.refuse(requestId, why);
    }

    /** Called on disconnect, with the cache, so nothing loads across the seam. */
    static void reset() {
        // A fresh tracker and an empty map, so ids issued before the disconnect no longer match
        // anything.
        net = new MenuNet("gts");
        ASKED.clear();
    }
}
