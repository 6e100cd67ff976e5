package net.quarovo.apexintegration.modules.store;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.store.ui.StoreScreen;
import net.quarovo.apexintegration.packets.store.StoreActionPacket;
import net.quarovo.apexintegration.packets.store.StoreBitsPacket;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreCratePacket;
import net.quarovo.apexintegration.packets.store.StoreCratesPacket;
import net.quarovo.apexintegration.packets.store.StoreHelloPacket;
import net.quarovo.apexintegration.packets.store.StoreItemsPacket;
import net.quarovo.apexintegration.packets.store.StoreOpenPacket;
import net.quarovo.apexintegration.packets.store.StoreRequestPacket;
import net.quarovo.apexintegration.packets.store.StoreResultPacket;
import net.quarovo.apexintegration.packets.store.StoreSpinPacket;
import net.quarovo.apexintegration.packets.store.StoreWalletPacket;

/**
 * Client side of the store.
 *
 * <p>Registers the store's packets, says hello to the server a little after joining (and again
 * when the menu engine options change), and hands every incoming packet to the cache, the
 * request ledger or the screens on the client thread.
 */
@Environment(EnvType.CLIENT)
public final class StoreClient {

    /** Ticks to wait after joining before saying hello. */
    private static final int HELLO_DELAY = 40;

    /** Ticks left before the hello is sent; negative once it has been. */
    private static int helloIn = -1;

    /**
     * The engine flags the last hello was sent with. -1 before the first one.
     *
     * <p>When the user changes the options, the flags no longer match and a new hello is
     * sent with the new ones.
     */
    private static int toldFlags = -1;

    private StoreClient() {
    }

    public static void init() {
        StoreRequestPacket.register();
        StoreActionPacket.register();
        StoreHelloPacket.register();
        StoreOpenPacket.register();
        StoreCatalogPacket.register();
        StoreWalletPacket.register();
        StoreCratesPacket.register();
        StoreCratePacket.register();
        StoreItemsPacket.register();
        StoreResultPacket.register();
        StoreSpinPacket.register();
        StoreBitsPacket.register();

        // The join event only starts the countdown; the hello itself is sent from the tick.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.register(
                (handler, sender, client) -> helloIn = HELLO_DELAY);
        // Runs on the client thread, like every handler below, so the reset is ordered with any
        // handlers already queued there.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register(
                (handler, client) -> client.execute(() -> {
                    // -1 in both fields disables both branches of tick until the next join.
                    helloIn = -1;
                    toldFlags = -1;
                    StoreCache.clear();
                    StoreNet.reset();
                    StoreScreen.forget();
                }));

        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK
                .register(StoreClient::tick);
    }

    private static void tick(net.minecraft.class_310 client) {
        // Until field_1724 is set, the countdown pauses and option changes go unnoticed.
        if (client.field_1724 == null) return;
        int flags = flags();
        // The decrement happens only while the count is positive, so the hello is sent once, on
        // the 40th tick. hello() then sets the count to -1.
        if (helloIn > 0 && --helloIn == 0) {
            hello(flags);
        } else if (helloIn < 0 && toldFlags >= 0 && flags != toldFlags) {
            hello(flags);
        }
    }

    /** The two engine choices as bit flags. */
    private static int flags() {
        net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions menus =
                net.quarovo.apexintegration.modules.options.UserOptions.getClientMenus();
        // Bit 1 is the store engine and bit 2 the crates engine, so the result is 0 to 3. It is
        // never -1, so toldFlags is non-negative after any hello.
        return (menus.storeUseClassicMenus() ? 1 : 0)
                | (menus.cratesUseClassicMenus() ? 2 : 0);
    }

    /** Is there a play connection that can take the store's request packet? */
    private static boolean connected() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.method_1562() == null) return false;
        try {
            return net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
                    .canSend(StoreRequestPacket.TYPE);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static void hello(int flags) {
        // Both fields are set before the connection check, so an unsent hello still counts as
        // told. No retry happens until the flags change or the next join.
        helloIn = -1;
        toldFlags = flags;
        if (!connected()) return;
        // Request id 0 puts this outside StoreNet's ledger. The reply comes back through
        // handleHello, not handleAnswer.
        new StoreRequestPacket(13, 0, "hello", "", flags).send();
    }

    /** Open the store at a menu. Retargets the open screen if one already exists. */
    public static void open(String screen, String slug, String ref) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null) return;

        // An open store screen is retargeted in place rather than replaced.
        if (mc.field_1755 instanceof StoreScreen open) {
            open.go(screen, slug, ref);
        } else {
            mc.method_1507(new StoreScreen(screen, slug, ref));
        }
    }

    // ── incoming ────────────────────────────────────────────────────────────

    public static void handleOpen(StoreOpenPacket packet) {
        net.minecraft.class_310.method_1551().execute(
                () -> open(packet.screen(), packet.page(), packet.arg()));
    }

    public static void handleHello(StoreHelloPacket packet) {
        net.minecraft.class_310.method_1551().execute(() -> StoreCache.hello(packet));
    }

    /**
     * A wallet reply, filed under the {@code "wallet"} key. A non-zero request id also
     * settles the request it answers.
     */
    public static void handleWallet(StoreWalletPacket packet) {
        net.minecraft.class_310.method_1551().execute(() -> {
            StoreCache.wallet(packet);
            // Id 0 marks an unrequested wallet push, which settles nothing.
            if (packet.requestId() != 0) {
                StoreNet.arrived(packet.requestId());
            }
        });
    }

    /**
     * A reply to a request: file it, and settle the request it answers.
     *
     * <p>The id decides the key — not the packet type. Two screens can ask for two
     * drop-rate breakdowns at once and both arrive as the same type, so the type could only
     * ever answer for one of them. The id identifies <em>which</em> question this was.
     */
    public static void handleAnswer(int requestId, Object packet) {
        net.minecraft.class_310.method_1551().execute(() -> {
            String key = StoreNet.arrived(requestId);
            // Ids StoreNet never asked, has already settled, or dropped on reset are ignored, so
            // late replies never refill the cache.
            if (key == null) return;
            StoreCache.store(key, packet);
        });
    }

    /** A result: settles the request or action it answers. */
    public static void handleResult(StoreResultPacket packet) {
        net.minecraft.class_310.method_1551().execute(() -> StoreNet.result(packet));
    }

    /** One spin update, given to the open spin screen; a roll opens one if none matches. */
    public static void handleSpin(StoreSpinPacket packet) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        mc.execute(() -> {
            if (mc.field_1724 == null) return;
            // A ROLL goes to whatever spin screen is open, even one from another session. Other
            // phases reach only the matching session; with no match they are dropped.
            if (mc.field_1755 instanceof net.quarovo.apexintegration.modules.store.ui.SpinScreen spin
                    && (spin.session() == packet.session()
                    || packet.phase().equals("ROLL"))) {
                spin.update(packet);
            } else if (packet.phase().equals("ROLL")) {
                // The new spin screen remembers the store screen it was opened over, if any.
                net.minecraft.class_437 current = mc.field_1755;
                mc.method_1507(new net.quarovo.apexintegration.modules.store.ui.SpinScreen(
                        packet,
                        current instanceof net.quarovo.apexintegration.modules.store.ui.StoreScreen store
                                ? store : null));
            }
        });
    }
}
