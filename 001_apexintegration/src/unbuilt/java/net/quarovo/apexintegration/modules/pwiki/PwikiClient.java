/*
 * Client side of the pwiki feature: it registers the packets and an open key, greets the server
 * after joining, and opens PwikiScreen when allowed. The server's hello fills serverVersion and
 * serverEnabled, which isAvailable checks along with the classic-menus option. Label, open and
 * species packets feed PwikiDex, PwikiScreen, PwikiCache and PwikiNet. Each handler hops to the
 * client thread with execute before touching this static state, and reset wipes it on join and
 * disconnect.
 */
package net.quarovo.apexintegration.modules.pwiki;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeDialogs;
import net.quarovo.apexintegration.packets.pwiki.PwikiHelloPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiLabelsPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiOpenPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiRequestPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

@Environment(EnvType.CLIENT)
public final class PwikiClient {
    private static class_304 openKey;
    /**
     * Ticks left before the hello is sent; -1 means none is scheduled.
     */
    private static int helloIn = -1;
    /**
     * The classic-menus value last sent in a hello, so a later change can be announced again.
     */
    private static boolean toldClassic;
    /**
     * Stays -1 until the server's hello arrives, which keeps isAvailable false.
     */
    private static int serverVersion = -1;
    /** Whether the server reported pwiki as enabled in its hello. */
    private static boolean serverEnabled;

    private PwikiClient() {}

    public static void init() {
        PwikiHelloPacket.register();
        PwikiLabelsPacket.register();
        PwikiOpenPacket.register();
        PwikiSpeciesPacket.register();
        PwikiRequestPacket.register();
        WardrobeDialogs.registerPills();

        // Unbound by default; players pick a key in Controls.
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.pwiki", class_3675.class_307.field_1668, -1, "category.apexintegration.keys"));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            reset();
            // Join resets first, then schedules the hello 40 ticks later.
            helloIn = 40;
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(PwikiClient::reset));
        ClientTickEvents.END_CLIENT_TICK.register(PwikiClient::tick);
    }

    private static void reset() {
        helloIn = -1;
        serverVersion = -1;
        serverEnabled = false;
        // Cache, request state, species order and labels are all dropped, so nothing from the
        // previous connection is reused.
        PwikiCache.clear();
        PwikiNet.reset();
        PwikiDex.clear();
        PwikiDex.labels(Map.of());
        PwikiScreen.forget();
    }

    private static void tick(class_310 client) {
        if (client.field_1724 == null) return;

        boolean classic = UserOptions.getClientMenus().pwikiUseClassicMenus();
        // Counts 40 down and sends once at 0; the else branch can run only after that, when
        // helloIn is back at -1.
        if (helloIn > 0 && --helloIn == 0) {
            hello(classic);
        } else if (helloIn < 0 && classic != toldClassic) {
            // The option changed mid-session: tell the server again.
            hello(classic);
        }

        // Drain every key press; opening only needs one, but leaving the rest queued would fire a
        // second open on the next tick.
        while (openKey.method_1436()) {
            // Presses are ignored while any screen is open or pwiki is unavailable.
            if (client.field_1755 == null && isAvailable()) {
                client.method_1507(PwikiScreen.reopen());
            }
        }

        // The open PwikiScreen is polled every tick through askIfDue.
        if (client.field_1755 instanceof PwikiScreen screen) screen.askIfDue();
    }

    /** Whether a connection exists that can carry pwiki requests. */
    private static boolean connected() {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) return false;
        // canSend can throw IllegalStateException, which is treated as no connection.
        try {
            return ClientPlayNetworking.canSend(PwikiRequestPacket.TYPE);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static void hello(boolean classicToggle) {
        // The countdown is cleared and toldClassic recorded even with no connection, so an unsent
        // hello is sent again only if the option changes.
        helloIn = -1;
        toldClassic = classicToggle;
        if (!connected()) return;
        new PwikiRequestPacket(1, 0, "hello", "", classicToggle).send();
    }

    /** Whether a Pokédex screen may open: setting on, server capable, and server agreeing. */
    public static boolean isAvailable() {
        return !UserOptions.getClientMenus().pwikiUseClassicMenus()
                && connected()
                && serverVersion == 1
                && serverEnabled;
    }

    public static void handleHello(PwikiHelloPacket pack) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            serverVersion = pack.version();
            serverEnabled = pack.enabled();
        });
    }

    public static void handleLabels(PwikiLabelsPacket pack) {
        class_310.method_1551().execute(() -> PwikiDex.labels(pack.labels()));
    }

    /** Opens the browse page or a species page as the server asks. */
    public static void handleOpen(PwikiOpenPacket pack) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (client.field_1724 == null) return;
            if (pack.page().equals("BROWSE")) {
                client.method_1507(PwikiScreen.browse(pack.altForms()));
                return;
            }
            Species species = PwikiDex.byId(pack.speciesId());
            if (species == null) {
                PwikiScreen browse = PwikiScreen.browse(false);
                client.method_1507(browse);
                // An unknown species id falls back to the browse page with a status message.
                browse.status(class_2561.method_43471("pwiki.unknown_species"), false);
                return;
            }
            // An empty section means overview; other sections are lowercased, so "MOVES" becomes
            // "moves".
            String section = pack.section().isEmpty() ? "overview" : pack.section().toLowerCase(Locale.ROOT);
            client.method_1507(PwikiScreen.species(species, pack.formName(), section));
        });
    }

    public static void handleSpecies(PwikiSpeciesPacket pack) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (!pack.found()) {
                // An empty reason text is passed as null.
                PwikiNet.net().refuse(pack.requestId(), pack.reason().getString().isEmpty() ? null : pack.reason());
                return;
            }
            // Stored before resolving, so the cache already holds the pack when the request is
            // marked done and PwikiNet.state reports READY.
            PwikiCache.store(pack);
            PwikiNet.net().resolve(pack.requestId());
        });
    }
}
