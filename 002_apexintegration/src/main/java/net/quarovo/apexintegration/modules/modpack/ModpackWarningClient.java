package net.quarovo.apexintegration.modules.modpack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;
import net.quarovo.apexintegration.packets.modpack.ModpackWarningPacket;

/**
 * Show the modpack warning one time, after the world has loaded and all other menus have cleared.
 */
@Environment(EnvType.CLIENT)
public final class ModpackWarningClient {
    /**
     * Number of consecutive clear ticks required before opening; at 20 client ticks per second, 40
     * is two seconds.
     */
    private static final int CLEAR_TICKS = 40;

    private static ModpackWarningPacket pending = null;
    private static boolean seen = false;
    private static int clearTicks = 0;

    private ModpackWarningClient() {}

    public static void init() {
        ModpackWarningPacket.register();

        // drop any pending warning on join, and allow a new warning after disconnecting
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> pending = null);
        // Clearing seen lets the next server show its own warning. This runs through execute so it
        // happens on the same thread as tick.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            pending = null;
            seen = false;
        }));

        ClientTickEvents.END_CLIENT_TICK.register(ModpackWarningClient::tick);
    }

    /**
     * Receives a warning packet from the server and holds it until it can be shown.
     */
    public static void receive(ModpackWarningPacket packet) {
        // The packet is handed to the client thread so pending and seen are only changed there. A
        // warning that arrives after one was closed this session is dropped.
        net.minecraft.class_310.method_1551().execute(() -> {
            if (!seen) {
                pending = packet;
            }
        });
    }

    /**
     * Opens the pending warning once no screen or overlay has been open for CLEAR_TICKS ticks.
     */
    private static void tick(net.minecraft.class_310 client) {
        if (pending != null && client.field_1724 != null
                && client.field_1755 == null && client.method_18506() == null) {
            // The count restarts at 0 on any tick that fails the check, so a screen that opens
            // briefly restarts the full wait.
            if (++clearTicks < CLEAR_TICKS) {
                return;
            }
            // The screen takes over the packet and pending is emptied. If the screen is replaced,
            // onRemoved returns the packet through interrupted.
            ModpackWarningPacket packet = pending;
            pending = null;
            clearTicks = 0;
            client.method_1507(new ModpackWarningScreen(packet));
            return;
        }

        clearTicks = 0;
    }

    static void closed() {
        // Once set, receive and interrupted both ignore packets until the next disconnect.
        seen = true;
        pending = null;
    }

    /**
     * Restores a warning displaced by another screen; it is not marked as seen until the player closes it.
     */
    static void interrupted(ModpackWarningPacket packet) {
        // A packet that arrived while the screen was open stays pending and is not overwritten.
        if (!seen && pending == null) {
            pending = packet;
        }
    }
}
