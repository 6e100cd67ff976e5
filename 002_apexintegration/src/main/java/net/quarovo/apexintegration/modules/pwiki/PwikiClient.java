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
import net.minecraft.class_634;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeDialogs;
import net.quarovo.apexintegration.packets.pwiki.PwikiHelloPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiLabelsPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiOpenPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiRequestPacket;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

/**
 * Client side of the Pokémon Wiki.
 *
 *  Version + enable handshake 40 ticks after joining, re-sent whenever the
 *      classic-menus option changes afterwards; the wiki is available when the
 *      server has it enabled at the expected version and the player hasn't
 *      picked the classic menus.
 *
 *  An (unbound by default) key reopens the wiki screen.
 *
 *  Open requests from the server are shown as they were sent.
 */
@Environment(EnvType.CLIENT)
public final class PwikiClient {
    // key that reopens the wiki screen, unbound by default
    private static class_304 openKey;

    /**
     * Ticks left before the hello goes out; -1 means none is pending, either because it was sent
     * or because there is no connection.
     */
    private static int helloIn = -1;
    /**
     * The classic-menus value sent in the last hello; once no hello is pending, a different
     * current value sends a new one.
     */
    private static boolean toldClassic;

    /**
     * Stays -1 until the server's hello arrives, and -1 never equals PwikiNet.VERSION, so the wiki
     * is unavailable until then.
     */
    private static int serverVersion = -1;
    private static boolean serverEnabled;

    private PwikiClient() {}

    public static void init() {
        PwikiHelloPacket.register();
        PwikiLabelsPacket.register();
        PwikiOpenPacket.register();
        PwikiSpeciesPacket.register();
        PwikiRequestPacket.register();

        WardrobeDialogs.registerPills();

        // A key code of -1 leaves the key unbound until the player assigns one.
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.pwiki",
                class_3675.class_307.field_1668,
                -1,
                "category.apexintegration.keys"
        ));

        // JOIN resets everything, so nothing from an earlier server survives into this session.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            reset();
            helloIn = 40; // ~2s
        });
        // The reset is queued with execute so it runs on the client thread, which is where tick
        // reads these fields.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(PwikiClient::reset));

        ClientTickEvents.END_CLIENT_TICK.register(PwikiClient::tick);
    }

    private static void reset() {
        helloIn = -1;
        serverVersion = -1;
        serverEnabled = false;
        PwikiCache.clear();
        PwikiNet.reset();
        PwikiDex.clear();
        // Installing an empty label map also clears the opening forms, and labelsLoaded turns
        // false until the server sends labels again.
        PwikiDex.labels(Map.of());
        PwikiScreen.forget();
    }

    private static void tick(class_310 client) {
        if (client.field_1724 == null) return;

        final boolean classic = UserOptions.getClientMenus().pwikiUseClassicMenus();

        // the hello goes out once the join delay runs down; after that, a change
        // of the classic-menus option sends it again right away
        if (helloIn > 0) {
            // The counter is decremented before the test, so the hello goes out on the 40th tick
            // after joining.
            if (--helloIn == 0) hello(classic);
        } else if (helloIn < 0 && classic != toldClassic) {
            hello(classic);
        }

        // the key opens it (re-opens the retained screen if one's there)
        while (openKey.method_1436()) {
            if (client.field_1755 == null && isAvailable()) {
                client.method_1507(PwikiScreen.reopen());
            }
        }

        // let an open wiki screen send whatever request is due
        if (client.field_1755 instanceof PwikiScreen s) s.askIfDue();
    }

    /** Whether a request can go out - connected, and the server registered our request channel. */
    private static boolean connected() {
        class_634 h = class_310.method_1551().method_1562();
        if (h == null) return false;
        // canSend throws IllegalStateException when there is no play connection, and that counts
        // as not connected.
        try {
            return ClientPlayNetworking.canSend(PwikiRequestPacket.TYPE);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Enabled AND at the expected version, and the classic menus aren't chosen. */
    public static boolean isAvailable() {
        return !UserOptions.getClientMenus().pwikiUseClassicMenus()
                && connected()
                && serverVersion == PwikiNet.VERSION && serverEnabled;
    }

    private static void hello(boolean classic) {
        // The hello is marked as done even when not connected, so a failed send is not retried
        // until the option changes again.
        helloIn = -1;
        toldClassic = classic;
        if (!connected()) return;
        new PwikiRequestPacket(PwikiNet.VERSION, 0, "hello", "", classic).send();
    }

    // ---- inbound -------------------------------------------------------

    public static void handleHello(PwikiHelloPacket pkt) {
        class_310 mc = class_310.method_1551();
        // The reply is applied on the client thread, where isAvailable and tick read these fields.
        mc.execute(() -> {
            serverVersion = pkt.version();
            serverEnabled = pkt.enabled();
        });
    }

    public static void handleLabels(PwikiLabelsPacket pkt) {
        class_310.method_1551().execute(() -> PwikiDex.labels(pkt.labels()));
    }

    public static void handleOpen(PwikiOpenPacket pkt) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (mc.field_1724 == null) return;
            // A browse page ignores the species id and opens the browse view on the sent section.
            if (pkt.page().equals(PwikiNet.PAGE_BROWSE)) {
                mc.method_1507(PwikiScreen.browse(pkt.altForms(), pkt.section()));
                return;
            }
            Species species = PwikiDex.byId(pkt.speciesId());
            if (species == null) {
                // a species this client doesn't know: browse, with a notice
                PwikiScreen s = PwikiScreen.browse(false);
                mc.method_1507(s);
                s.status(class_2561.method_43471("pwiki.unknown_species"), false);
                return;
            }
            // an empty section opens on the overview
            String page = pkt.section().isEmpty() ? "overview"
                    : pkt.section().toLowerCase(Locale.ROOT);
            PwikiScreen s = PwikiScreen.species(species, pkt.formName(), page);
            s.shiny(pkt.shiny());
            mc.method_1507(s);
        });
    }

    public static void handleSpecies(PwikiSpeciesPacket pkt) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (pkt.found()) {
                // The species is stored before the request resolves, so PwikiNet.state already
                // reports READY for it.
                PwikiCache.store(pkt);
                PwikiNet.net().resolve(pkt.requestId());
            } else {
                PwikiNet.net().refuse(pkt.requestId(),
                        pkt.reason().getString().isEmpty() ? null : pkt.reason());
            }
        });
    }
}
