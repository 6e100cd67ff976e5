package net.quarovo.apexintegration.modules.store;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.net.MenuNet;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.packets.store.StoreActionPacket;
import net.quarovo.apexintegration.packets.store.StoreRequestPacket;
import net.quarovo.apexintegration.packets.store.StoreResultPacket;

/**
 * The store's requests and actions to the server.
 *
 * <p>The bookkeeping of what is in flight lives in {@link MenuNet}; this file keeps only what
 * the store adds on top: which key each request id was asked under, and who waits on each
 * action's result.
 */
@Environment(EnvType.CLIENT)
public final class StoreNet {

    /**
     * This is not final because reset() replaces it. Fetch it through net() each time rather than
     * holding it across a disconnect.
     */
    private static MenuNet menuNet = new MenuNet("store");

    /** Request id → the store key it was asked under. */
    private static final Map<Integer, String> ASKED = new HashMap<>();

    /** Action id → whatever cares about its verdict. Consumed on the result that clears it. */
    private static final Map<Integer, Consumer<StoreResultPacket>> ACTED = new HashMap<>();

    private StoreNet() {
    }

    /** The ledger behind the store's requests and actions. */
    public static MenuNet net() {
        return menuNet;
    }

    /** {@code what} alone, or {@code what:arg} when there is an arg. */
    public static String key(String what, String arg) {
        // An empty arg gives the bare key. arg must not be null.
        return arg.isEmpty() ? what : what + ":" + arg;
    }

    /**
     * Asks the server for {@code what}/{@code arg}. Without {@code retry}, a key that has
     * already failed is not asked again.
     */
    public static void request(String what, String arg, boolean retry) {
        String key = key(what, arg);
        // A failed key is skipped without sending. retry=true always sends.
        if (!retry && menuNet.state(key) == net.quarovo.apexintegration.modules.menukit.net.LoadState.FAILED) {
            // Failed once already.
            return;
        }
        int id = menuNet.request(key,
                requestId -> new StoreRequestPacket(13, requestId, what, arg, 0).send());
        // Only a non-negative id is recorded.
        if (id >= 0) ASKED.put(id, key);
    }

    /** The state of a key, for the screens that draw a spinner. */
    public static net.quarovo.apexintegration.modules.menukit.net.LoadState state(String what, String arg) {
        return menuNet.state(key(what, arg));
    }

    /**
     * Sends an {@code act}, and fires {@code onResult} with the server's verdict.
     *
     * @param source  the button the press came from
     * @param onResult may be null for fire-and-forget actions
     */
    public static void action(Button source, String action, String subject, String product,
                              int quantity, double price, Consumer<StoreResultPacket> onResult) {
        int id = menuNet.action(source,
                requestId -> new StoreActionPacket(13, requestId, action,
                        subject, product, quantity, price).send());
        // Fire-and-forget actions leave no entry.
        if (id >= 0 && onResult != null) ACTED.put(id, onResult);
    }

    // ── dispatch: StoreClient lands every answer here ───────────────────────

    /** A data answer arrived under {@code requestId}; returns the key it was asked under. */
    static String arrived(int requestId) {
        // Removal means each id is answered once; a repeat reply returns null and settles nothing.
        String key = ASKED.remove(requestId);
        if (key != null) menuNet.resolve(requestId);
        return key;
    }

    /** The server's result for one of our requests or actions. */
    static void result(StoreResultPacket packet) {
        // A result answering a data request means the server refused it. It settles only that
        // request.
        String asked = ASKED.remove(packet.requestId());
        if (asked != null) {
            // An empty message is passed on as none.
            menuNet.refuse(packet.requestId(),
                    packet.message().getString().isEmpty() ? null : packet.message());
            return;
        }

        // An action settles as resolved or refused, then its listener gets the result.
        if (packet.ok()) {
            menuNet.resolve(packet.requestId());
        } else {
            menuNet.refuse(packet.requestId(), null);
        }
        // The listener is removed before it runs, so it fires at most once.
        Consumer<StoreResultPacket> listener = ACTED.remove(packet.requestId());
        if (listener != null) listener.accept(packet);
    }

    /** Disconnect: starts a fresh ledger and forgets everything in flight. */
    static void reset() {
        menuNet = new MenuNet("store");
        ASKED.clear();
        ACTED.clear();
    }
}
