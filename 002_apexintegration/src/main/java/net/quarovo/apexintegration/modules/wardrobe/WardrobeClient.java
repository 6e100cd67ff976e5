/*
 * Client-side hub for the wardrobe: it registers the wardrobe packet types, an open keybinding and
 * connection and tick hooks, and turns incoming server packets into cache updates and screen
 * changes. Every packet handler hops onto the client thread with execute before touching
 * WardrobeCache, WardrobeNet or screens. Joining a server resets all state and schedules a "hello"
 * request 40 ticks later that reports whether classic menus are preferred, and later changes to
 * that option resend it. reopen records a target so that the next open packet for it restores the
 * last viewed page.
 */
package net.quarovo.apexintegration.modules.wardrobe;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.store.StoreCache;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeDialogs;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeActionPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeBalloonPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCatalogPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCollectionsPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeInvalidatePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeOpenPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeOutfitsPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeRequestPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeResultPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeStatePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeTitlesPacket;

@Environment(EnvType.CLIENT)
public final class WardrobeClient {

    private static class_304 openKey;
    /**
     * Countdown in ticks until hello is sent; -1 means none pending, and only while it is -1 does
     * tick resend hello on an option change.
     */
    private static int helloIn = -1;
    /**
     * The classic-menu preference last passed to hello, compared against the current option each
     * tick.
     */
    private static boolean toldClassic;
    /**
     * Target whose next open packet should restore the last viewed page; handleOpen clears it
     * after one use.
     */
    private static UUID reopening;

    private WardrobeClient() {}

    public static void init() {
        WardrobeOpenPacket.register();

        WardrobeCatalogPacket.register();
        WardrobeStatePacket.register();
        WardrobeOutfitsPacket.register();
        WardrobeProfilePacket.register();
        WardrobeCollectionsPacket.register();
        WardrobeTitlesPacket.register();
        WardrobeBalloonPacket.register();
        WardrobeResultPacket.register();
        WardrobeInvalidatePacket.register();

        WardrobeRequestPacket.register();
        WardrobeActionPacket.register();

        WardrobeDialogs.registerPills();

        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.wardrobe", class_3675.class_307.field_1668, -1, "category.apexintegration.keys"));

        // reset runs before the countdown is set, because reset itself puts helloIn back to -1.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            reset();
            helloIn = 40;
        });
        // Reset is queued onto the client thread, so cache and screen state are cleared there
        // rather than on the disconnect callback's thread.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(WardrobeClient::reset));
        ClientTickEvents.END_CLIENT_TICK.register(WardrobeClient::tick);
    }

    private static void reset() {
        helloIn = -1;
        WardrobeCache.clear();
        WardrobeNet.reset();
        WardrobeScreen.forget();
    }

    /**
     * Does nothing while client.field_1724 is null, so neither the hello countdown nor key presses
     * advance then.
     */
    private static void tick(class_310 client) {
        if (client.field_1724 == null) return;

        boolean classic = UserOptions.getClientMenus().wardrobeUseClassicMenus();
        // With helloIn at 40, hello fires on the 40th tick, when the pre-decrement reaches 0;
        // hello sets -1, so 0 is never kept and the else branch then watches for an option change.
        if (helloIn > 0 && --helloIn == 0) hello(classic);
        else if (helloIn < 0 && classic != toldClassic) hello(classic);

        // The loop drains every queued press, opening the wardrobe only when client.field_1755 is
        // null and isAvailable holds.
        while (openKey.method_1436()) {
            if (client.field_1755 == null && isAvailable()) open(null);
        }
    }

    /**
     * False when method_1562 is null or canSend throws IllegalStateException; otherwise it reports
     * whether WardrobeRequestPacket can be sent.
     */
    private static boolean connected() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.method_1562() == null) return false;
        try {
            return ClientPlayNetworking.canSend(WardrobeRequestPacket.TYPE);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * The countdown and toldClassic are updated before the connection check, so a failed attempt
     * is not retried every tick until the option changes again.
     */
    private static void hello(boolean classic) {
        helloIn = -1;
        toldClassic = classic;
        if (!connected()) return;
        new WardrobeRequestPacket(0, "hello", "", WardrobeCache.SELF, classic ? "classic" : "wardrobe").send();
    }

    /**
     * The custom wardrobe is offered only when classic menus are off and requests can be sent.
     */
    public static boolean isAvailable() {
        return !UserOptions.getClientMenus().wardrobeUseClassicMenus() && connected();
    }

    public static void open(String page) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) return;
        minecraft.method_1507(new WardrobeScreen(page, WardrobeCache.SELF, ""));
    }

    public static void reopen(UUID target) {
        reopening = target;
    }

    public static void handleOpen(WardrobeOpenPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            if (minecraft.field_1724 == null) return;
            WardrobeType type = WardrobeType.of(packet.cosmeticType());
            // Unknown page strings, or TYPE with an unrecognised cosmetic type, leave page null,
            // so screen.go is skipped.
            String page = switch (packet.page()) {
                case "OUTFITS" -> "outfits";
                case "COLLECTIONS" -> "collections";
                case "TYPE" -> type == null ? null : type.nav;
                default -> null;
            };

            UUID target = WardrobeCache.norm(packet.target());
            // The saved page overrides the packet's page only for the target passed to reopen;
            // reopening is cleared in every case, so it applies once.
            if (target.equals(reopening) && WardrobeScreen.lastViewPage() != null) page = WardrobeScreen.lastViewPage();
            reopening = null;
            WardrobeScreen screen = new WardrobeScreen(null, target, packet.targetName());

            // A collections page with a focus id opens a collection sub-view instead of setting a
            // page filter.
            boolean set = "collections".equals(page) && !packet.focusId().isEmpty();
            if (type != null && page != null && !set) {
                WardrobeScreen.Memory filter = screen.memory(page);
                // The tab is the lowercased category or "all" if none, the search is cleared, and
                // the selection becomes the type name plus the focus id, e.g. HEADWEAR and "crown"
                // give "HEADWEAR:crown".
                filter.tab = packet.category().isEmpty() ? "all" : packet.category().toLowerCase(Locale.ROOT);
                filter.search = "";
                if (!packet.focusId().isEmpty()) filter.selected = type.name() + ":" + packet.focusId();
            }
            // A negative slot means none; slot 2 preselects "slot:2" on the outfits page.
            if (packet.outfitSlot() >= 0) screen.memory("outfits").selected = "slot:" + packet.outfitSlot();

            if (set) {
                // Unlike the filter tab, the collections tab takes the category as sent, without
                // lowercasing.
                screen.memory("collections").tab = packet.category();
                screen.openSub(packet.category(), packet.focusId(), null);
                if (type != null) screen.memory("collection-cosmetics").type = type.name();
            } else if (page != null) {
                screen.go(page);
            }
            minecraft.method_1507(screen);
        });
    }

    public static void handleCatalog(WardrobeCatalogPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            // Only catalog arrivals are made conditional on store returning true; the other
            // handlers always notify WardrobeNet.
            if (WardrobeCache.store(packet)) WardrobeNet.arrived("catalog", WardrobeType.of(packet.cosmeticType()), WardrobeCache.SELF, "");
        });
    }

    public static void handleState(WardrobeStatePacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            WardrobeCache.store(packet);
            WardrobeNet.arrived("state", WardrobeType.of(packet.cosmeticType()), WardrobeCache.norm(packet.target()), "");
        });
    }

    public static void handleOutfits(WardrobeOutfitsPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            WardrobeCache.store(packet);
            WardrobeNet.arrived("outfits", null, WardrobeCache.norm(packet.target()), "");
        });
    }

    public static void handleProfile(WardrobeProfilePacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            WardrobeCache.store(packet);
            WardrobeNet.arrived("profile", null, WardrobeCache.SELF, "");
            // A profile update also drops StoreCache's owned data after WardrobeNet is notified.
            StoreCache.forgetOwned();
        });
    }

    public static void handleCollections(WardrobeCollectionsPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            WardrobeCache.store(packet);
            WardrobeNet.arrived("collections", null, WardrobeCache.norm(packet.target()), "");
        });
    }

    public static void handleTitles(WardrobeTitlesPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            WardrobeCache.store(packet);
            WardrobeNet.arrived("titles", null, WardrobeCache.SELF, "");
        });
    }

    public static void handleBalloon(WardrobeBalloonPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            WardrobeCache.store(packet);
            WardrobeNet.arrived("balloon", null, WardrobeCache.SELF, packet.id());
        });
    }

    public static void handleResult(WardrobeResultPacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            // A null or empty message counts as silent: a success then shows no status, and a
            // refusal passes null instead of the message.
            boolean silent = packet.message() == null || packet.message().getString().isEmpty();
            if (packet.ok()) {
                WardrobeNet.net().resolve(packet.requestId());
                if (!silent && minecraft.field_1755 instanceof WardrobeScreen screen) {
                    screen.status(packet.message(), true);
                }
            } else {
                WardrobeNet.net().refuse(packet.requestId(), silent ? null : packet.message());
            }
        });
    }

    public static void handleInvalidate(WardrobeInvalidatePacket packet) {
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            WardrobeCache.invalidate(packet.types());
            // Cached catalogs for the listed types are invalidated first, and only an open
            // WardrobeScreen is told about the change.
            if (minecraft.field_1755 instanceof WardrobeScreen screen) screen.catalogsChanged();
        });
    }
}
