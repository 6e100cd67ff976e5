/*
 * Registers the GTS packet types and an open key in init, then runs a per-tick loop that sends a
 * delayed hello handshake after joining and re-sends it whenever the classic-menu preference
 * changes. Inbound packets are handed to execute, which runs them on the client. Hello and wallet
 * are cached and resolve their request, and answer packets are matched by request id through
 * GtsNet.arrived and stored in GtsCache under that request's key. Results resolve or refuse the
 * request and notify an open GtsScreen. Disconnect clears the cache, the request tracker and the
 * screen's state, so nothing carries into the next session.
 */
package net.quarovo.apexintegration.modules.gts;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.gts.GtsActionPacket;
import net.quarovo.apexintegration.packets.gts.GtsBadgePacket;
import net.quarovo.apexintegration.packets.gts.GtsCandidatesPacket;
import net.quarovo.apexintegration.packets.gts.GtsCatalogPacket;
import net.quarovo.apexintegration.packets.gts.GtsCheckPacket;
import net.quarovo.apexintegration.packets.gts.GtsCollectPacket;
import net.quarovo.apexintegration.packets.gts.GtsHelloPacket;
import net.quarovo.apexintegration.packets.gts.GtsHistoryPacket;
import net.quarovo.apexintegration.packets.gts.GtsListingPacket;
import net.quarovo.apexintegration.packets.gts.GtsListingsPacket;
import net.quarovo.apexintegration.packets.gts.GtsOpenPacket;
import net.quarovo.apexintegration.packets.gts.GtsOptionsPacket;
import net.quarovo.apexintegration.packets.gts.GtsPricesPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestPacket;
import net.quarovo.apexintegration.packets.gts.GtsRequestsPacket;
import net.quarovo.apexintegration.packets.gts.GtsResultPacket;
import net.quarovo.apexintegration.packets.gts.GtsSellQuotePacket;
import net.quarovo.apexintegration.packets.gts.GtsSellSourcePacket;
import net.quarovo.apexintegration.packets.gts.GtsWalletPacket;

/**
 * Client side of the GTS. Registers the packets, owns the open key, and routes
 * every answer packet into the two halves it feeds: the cache, and the request
 * that is waiting on it.
 */
@Environment(EnvType.CLIENT)
public final class GtsClient {
    private GtsClient() {
    }

    /**
     * Assigned in init before tick is registered, so tick never reads it unset.
     */
    private static class_304 openKey;

    /** Ticks left until the hello is sent after joining; -1 when none is due. */
    private static int helloIn = -1;

    /** The preference the server was last told, so a flick of it sends a fresh hello. */
    private static boolean toldClassic;

    public static void init() {
        GtsOpenPacket.register();
        GtsHelloPacket.register();
        GtsWalletPacket.register();
        GtsBadgePacket.register();
        GtsListingsPacket.register();
        GtsListingPacket.register();
        GtsPricesPacket.register();
        GtsSellSourcePacket.register();
        GtsSellQuotePacket.register();
        GtsRequestsPacket.register();
        GtsOptionsPacket.register();
        GtsCatalogPacket.register();
        GtsCheckPacket.register();
        GtsCandidatesPacket.register();
        GtsHistoryPacket.register();
        GtsCollectPacket.register();
        GtsResultPacket.register();
        GtsRequestPacket.register();
        GtsActionPacket.register();

        openKey = KeyBindingHelper.registerKeyBinding(
                new class_304("key.ggplaysintegration.gts", class_3675.class_307.field_1668, -1,
                        "category.apexintegration.keys"));

        // Joining does not send the hello at once; it starts a 40-tick countdown that tick runs
        // down.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> helloIn = 40);
        // Queued through execute like the inbound handlers, so the reset runs alongside the tasks
        // that fill the cache.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            helloIn = -1;
            GtsCache.clear();
            GtsNet.reset();
            GtsScreen.forget();
        }));

        ClientTickEvents.END_CLIENT_TICK.register(GtsClient::tick);
    }

    private static void tick(class_310 client) {
        // Nothing below runs without a player, so the hello countdown also pauses until one
        // exists.
        if (client.field_1724 == null) {
            return;
        }

        boolean classic = UserOptions.getClientMenus().gtsUseClassicMenus();
        // Trace: join sets 40, each tick with a player decrements it, and on the fortieth it hits
        // 0 and the hello goes out; hello then sets -1, so the preference watch in the else branch
        // only starts after the first hello.
        if (helloIn > 0 && --helloIn == 0) {
            hello(classic);
        } else if (helloIn < 0 && classic != toldClassic) {
            // Re-sends the hello when the menu preference changes.
            hello(classic);
        }

        // Calls method_1436 until it returns false; each true result opens the LAST page only when
        // field_1755 is null and isAvailable holds, and is otherwise discarded.
        while (openKey.method_1436()) {
            if (client.field_1755 == null && isAvailable()) {
                open("LAST", "", "");
            }
        }

        // Forwards the tick to the open GtsScreen so it can advance its own per-tick state.
        if (client.field_1755 instanceof GtsScreen screen) {
            screen.clientTick();
        }
    }

    /** Whether the server accepts GTS requests. */
    private static boolean connected() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.method_1562() == null) {
            return false;
        }
        // An IllegalStateException from canSend counts as not connected rather than escaping the
        // tick.
        try {
            return ClientPlayNetworking.canSend(GtsRequestPacket.TYPE);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static void hello(boolean classic) {
        // The countdown is cleared and the preference recorded before the connection check, so an
        // unsent hello is not retried on later ticks until the preference changes again.
        helloIn = -1;
        toldClassic = classic;
        if (!connected()) {
            return;
        }
        // The hello handshake carries the menu preference along.
        GtsRequestPacket.of("hello").arg(classic ? "classic" : "screen").page(1, 0).send();
    }

    // ---- gating ----

    /** Whether the menu can open. */
    public static boolean isAvailable() {
        // Short-circuits in order; GtsCache.ready holds only after a hello with protocol 1 has
        // been stored, and choosing classic menus always makes the screen unavailable.
        return NetworkState.isOnline()
                && !UserOptions.getClientMenus().gtsUseClassicMenus()
                && connected()
                && GtsCache.ready();
    }

    /** Opens the menu. No-op when there is no player. */
    public static void open(String page, String tab, String arg) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            return;
        }
        // Each call builds a fresh GtsScreen from the given page, tab and arg.
        minecraft.method_1507(new GtsScreen(page, tab, arg));
    }

    // ---- inbound ----

    public static void handleOpen(GtsOpenPacket packet) {
        class_310 minecraft = class_310.method_1551();
        // Server-requested opens go through the same player check as the key.
        minecraft.execute(() -> open(packet.page(), packet.tab(), packet.arg()));
    }

    public static void handleHello(GtsHelloPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            // Stored directly rather than through answer, so a hello is cached even when its
            // request id is not pending; the resolve still completes the request sent by hello().
            GtsCache.hello(packet);
            GtsNet.resolve(packet.requestId());
        });
    }

    public static void handleWallet(GtsWalletPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            // Same path as hello: cached unconditionally, then the request id is resolved.
            GtsCache.wallet(packet);
            GtsNet.resolve(packet.requestId());
        });
    }

    public static void handleBadge(GtsBadgePacket packet) {
        class_310 minecraft = class_310.method_1551();
        // Badges carry no request id here and only replace the cached badge.
        minecraft.execute(() -> GtsCache.badge(packet));
    }

    // ---- answers -> cache ----

    private static void answer(int id, Object packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            // arrived returns the key only if the id is still pending, and resolves it in the
            // tracker. Example: an answer for id 7 arriving after a disconnect finds the cleared
            // map, gets null and is dropped.
            String key = GtsNet.arrived(id);
            if (key != null) {
                GtsCache.store(key, packet);
            }
        });
    }

    public static void handleListings(GtsListingsPacket packet) {
        // These twelve handlers differ only in packet type; each hands its request id and itself
        // to answer.
        answer(packet.requestId(), packet);
    }

    public static void handleListing(GtsListingPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handlePrices(GtsPricesPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleSellSource(GtsSellSourcePacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleSellQuote(GtsSellQuotePacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleRequests(GtsRequestsPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleOptions(GtsOptionsPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleCatalog(GtsCatalogPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleCheck(GtsCheckPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleCandidates(GtsCandidatesPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleHistory(GtsHistoryPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleCollect(GtsCollectPacket packet) {
        answer(packet.requestId(), packet);
    }

    public static void handleResult(GtsResultPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            // Silent when the message is null or renders as an empty string; the screen receives
            // this flag with the packet.
            boolean silent = packet.message() == null || packet.message().getString().isEmpty();
            if (packet.ok()) {
                GtsNet.resolve(packet.requestId());
            } else {
                // A refusal passes no reason; the screen gets the whole packet to show any
                // message.
                GtsNet.refuse(packet.requestId(), null);
            }

            class_437 current = minecraft.field_1755;
            // When no GtsScreen is open, only the request state changes and the result is not
            // shown.
            if (current instanceof GtsScreen screen) {
                screen.onResult(packet, silent);
            }
        });
    }
}
