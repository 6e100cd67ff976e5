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

/**
 * Client bootstrap and packet intake for the wardrobe.
 *
 * <p>
 * After joining, and whenever the classic-menus option changes, a {@code hello} request tells the
 * server whether this client uses the wardrobe or the classic menus. The wardrobe is only offered
 * when the option is off and the server accepts wardrobe requests.
 */
@Environment(EnvType.CLIENT)
public final class WardrobeClient {

    /** Unbound by default. */
    private static class_304 openKey;

    /** Ticks until the hello is sent; negative when none is pending. */
    private static int helloIn = -1;

    /** The {@code classic} flag last sent, so flipping the option sends a new hello. */
    private static boolean toldClassic;

    /**
     * Compared with the normalised target, so callers pass SELF for the viewer. It is cleared by
     * the next open packet whether it matched or not.
     */
    private static java.util.UUID reopening;

    private WardrobeClient() {
    }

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

        // A key code of -1 leaves the binding unbound until the user sets one.
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.wardrobe", class_3675.class_307.field_1668, -1,
                "category.apexintegration.keys"));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            reset();
            // The state is reset first, then the hello is scheduled 40 client ticks later, about
            // two seconds at 20 ticks a second.
            helloIn = 40;
        });
        // The reset is queued on the client thread, where the cache and the network state are
        // otherwise touched.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(WardrobeClient::reset));
        ClientTickEvents.END_CLIENT_TICK.register(WardrobeClient::tick);
    }

    /** Forgets all wardrobe state. */
    private static void reset() {
        // With no hello pending, tick does not send one until JOIN schedules it again.
        helloIn = -1;
        WardrobeCache.clear();
        WardrobeNet.reset();
        WardrobeScreen.forget();
    }

    private static void tick(class_310 mc) {
        // Without a player there is no countdown, no hello and no key handling.
        if (mc.field_1724 == null) {
            return;
        }
        boolean classic = UserOptions.getClientMenus().wardrobeUseClassicMenus();
        // The pending hello carries the option's value when it fires, so a change during the
        // countdown needs no separate hello.
        if (helloIn > 0 && --helloIn == 0) {
            hello(classic);
        } else if (helloIn < 0 && classic != toldClassic) {
            hello(classic);
        }
        // Drain every queued press.
        while (openKey.method_1436()) {
            // Each call consumes one press, and presses made while a screen is open or the
            // wardrobe is unavailable are thrown away.
            if (mc.field_1755 == null && isAvailable()) {
                open(null);
            }
        }
    }

    /**
     * Whether there is a connection and the server accepts wardrobe requests.
     */
    private static boolean connected() {
        class_310 mc = class_310.method_1551();
        if (mc.method_1562() == null) {
            return false;
        }
        try {
            // canSend can throw IllegalStateException outside a play connection, which counts as
            // unavailable.
            return ClientPlayNetworking.canSend(WardrobeRequestPacket.TYPE);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static void hello(boolean classic) {
        helloIn = -1;
        // The flag is recorded before the connection check, so a hello that could not be sent is
        // not retried until the option changes again.
        toldClassic = classic;
        if (!connected()) {
            return;
        }
        new WardrobeRequestPacket(0, "hello", "",
                WardrobeCache.SELF, classic ? "classic" : "wardrobe").send();
    }

    public static boolean isAvailable() {
        return !UserOptions.getClientMenus().wardrobeUseClassicMenus() && connected();
    }

    /**
     * Opens the viewer's own Wardrobe at the given page.
     */
    public static void open(String page) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        mc.method_1507(new WardrobeScreen(page, WardrobeCache.SELF, ""));
    }

    /**
     * Makes the next server-sent open for {@code target} return to the last viewed page.
     */
    public static void reopen(java.util.UUID target) {
        reopening = target;
    }

    /**
     * Opens the Wardrobe where the server asks, on the page, tab and item it names.
     */
    public static void handleOpen(WardrobeOpenPacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (mc.field_1724 == null) {
                return;
            }
            WardrobeType type = WardrobeType.of(p.cosmeticType());
            String page = switch (p.page()) {
                case "OUTFITS" -> "outfits";
                case "COLLECTIONS" -> "collections";
                // A TYPE page whose type is unknown gets no page, and the screen opens on its
                // default.
                case "TYPE" -> type == null ? null : type.nav;
                default -> null;
            };
            // A pending reopen for this target goes back to the last viewed page.
            UUID target = WardrobeCache.norm(p.target());
            if (target.equals(reopening) && WardrobeScreen.lastViewPage() != null) {
                page = WardrobeScreen.lastViewPage();
            }
            reopening = null;

            WardrobeScreen screen = new WardrobeScreen(null, target, p.targetName());
            if (type != null && page != null) {
                // Start on the named category with a clear search, focusing the named item if any.
                WardrobeScreen.Memory memory = screen.memory(page);
                // An empty category means the "all" tab. Other names are lower-cased to match the
                // category keys.
                memory.tab = p.category().isEmpty() ? "all" : p.category().toLowerCase(java.util.Locale.ROOT);
                memory.search = "";
                if (!p.focusId().isEmpty()) {
                    // Uses the same TYPE:id form as Item.key().
                    memory.selected = type.name() + ":" + p.focusId();
                }
            }
            // A negative slot means no outfit slot is named.
            if (p.outfitSlot() >= 0) {
                screen.memory("outfits").selected = "slot:" + p.outfitSlot();
            }
            if (page != null) {
                screen.go(page);
            }
            mc.method_1507(screen);
        });
    }

    /**
     * Stores a catalogue part; a completed catalogue resolves the waiting request.
     */
    public static void handleCatalog(WardrobeCatalogPacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (WardrobeCache.store(p)) {
                // Catalogues aren't per target, so the request is matched under SELF. Parts that
                // leave the catalogue incomplete resolve nothing.
                WardrobeNet.arrived("catalog", WardrobeType.of(p.cosmeticType()), WardrobeCache.SELF, "");
            }
        });
    }

    public static void handleState(WardrobeStatePacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            WardrobeCache.store(p);
            // The target is normalised the same way as in the request key, so the arrival finds
            // its waiting request.
            WardrobeNet.arrived("state", WardrobeType.of(p.cosmeticType()), WardrobeCache.norm(p.target()), "");
        });
    }

    public static void handleOutfits(WardrobeOutfitsPacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            WardrobeCache.store(p);
            WardrobeNet.arrived("outfits", null, WardrobeCache.norm(p.target()), "");
        });
    }

    public static void handleProfile(WardrobeProfilePacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            WardrobeCache.store(p);
            WardrobeNet.arrived("profile", null, WardrobeCache.SELF, "");
        });
    }

    public static void handleCollections(WardrobeCollectionsPacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            WardrobeCache.store(p);
            WardrobeNet.arrived("collections", null, WardrobeCache.norm(p.target()), "");
        });
    }

    public static void handleTitles(WardrobeTitlesPacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            WardrobeCache.store(p);
            WardrobeNet.arrived("titles", null, WardrobeCache.SELF, "");
        });
    }

    public static void handleBalloon(WardrobeBalloonPacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            WardrobeCache.store(p);
            // Balloons are matched by their id, which is passed as the argument of the request
            // key.
            WardrobeNet.arrived("balloon", null, WardrobeCache.SELF, p.id());
        });
    }

    public static void handleResult(WardrobeResultPacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            // A null or empty message is silent: nothing is shown on success, and a refusal is
            // passed no text.
            boolean silent = p.message() == null || p.message().getString().isEmpty();
            if (p.ok()) {
                WardrobeNet.net().resolve(p.requestId());
                // Show the message only if the wardrobe is still open.
                if (!silent && mc.field_1755 instanceof WardrobeScreen wardrobe) {
                    wardrobe.status(p.message(), true);
                }
            } else {
                WardrobeNet.net().refuse(p.requestId(), silent ? null : p.message());
            }
        });
    }

    /**
     * Drops the named catalogues and lets an open Wardrobe know.
     */
    public static void handleInvalidate(WardrobeInvalidatePacket p) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            WardrobeCache.invalidate(p.types());
            if (mc.field_1755 instanceof WardrobeScreen wardrobe) {
                // The cache is cleared first, so the screen reacting here already sees the
                // catalogues gone.
                wardrobe.catalogsChanged();
            }
        });
    }
}
