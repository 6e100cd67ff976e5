package net.quarovo.apexintegration.modules.wardrobe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.net.MenuNet;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeActionPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeRequestPacket;

/**
 * Routes Wardrobe requests and actions through the shared {@link MenuNet} layer.
 *
 * <p>
 * Data packets are matched back to their request by a key built from what was asked, for which
 * type, target and argument.
 */
@Environment(EnvType.CLIENT)
public final class WardrobeNet {

    /**
     * Replaced on every reset, so requests from an earlier connection are never resolved. Callers
     * fetch it through net() each time instead of keeping it.
     */
    private static MenuNet net = new MenuNet("wardrobe");

    /** Request key to the id {@link MenuNet} handed out for it. */
    private static final Map<String, Integer> WAITING = new HashMap<>();

    private WardrobeNet() {
    }

    public static MenuNet net() {
        return net;
    }

    private static String key(String what, WardrobeType type, UUID target, String arg) {
        // For example, key("catalog", TITLES, target, "") gives "catalog|TITLES|" + target + "|".
        // A request and its arrival must pass the same four values.
        return what + "|" + (type == null ? "" : type.name()) + "|" + target + "|" + arg;
    }

    /** Asks the server for something. */
    public static void request(String what, WardrobeType type, UUID target, String arg) {
        String key = key(what, type, target, arg);
        int id = net.request(key, requestId -> new WardrobeRequestPacket(
                requestId, what, type == null ? "" : type.name(), target, arg).send());
        // Only a non-negative id is remembered for matching.
        if (id >= 0) {
            WAITING.put(key, id);
        }
    }

    public static LoadState state(String what, WardrobeType type, UUID target, String arg) {
        return net.state(key(what, type, target, arg));
    }

    /** A data packet carries no request id, so what arrived is matched to what was waiting. */
    static void arrived(String what, WardrobeType type, UUID target, String arg) {
        // Removing the entry makes each match one-shot. An arrival nobody asked for resolves
        // nothing.
        Integer id = WAITING.remove(key(what, type, target, arg));
        if (id != null) {
            net.resolve(id);
        }
    }

    /** Sends an action request. */
    public static void action(Button source, String action, WardrobeType type,
                              String id, String arg, int slot, boolean flag) {
        net.action(source, requestId -> new WardrobeActionPacket(requestId, action,
                type == null ? "" : type.name(), id, arg, slot, flag).send());
    }

    static void reset() {
        net = new MenuNet("wardrobe");
        WAITING.clear();
    }
}
