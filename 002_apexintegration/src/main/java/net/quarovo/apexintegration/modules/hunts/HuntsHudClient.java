package net.quarovo.apexintegration.modules.hunts;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.hud.HudLayout;
import net.quarovo.apexintegration.packets.hunts.HuntsHudPacket;

/**
 * Client side store of the active hunt HUD snapshot. Each update turns the
 * server's remaining times into deadlines on this client's own clock.
 */
@Environment(EnvType.CLIENT)
public final class HuntsHudClient {

    /**
     * @param deadline       ms (client clock) at which this entry expires
     * @param totalMillis    full duration of this entry
     */
    public record Entry(class_2561 group, int accent, class_2561 title, class_2561 tags, class_1799 icon,
            List<class_2561> details, long deadline, long totalMillis) {
        /**
         * The title alone, or followed by the tags when requested and any are present.
         */
        public class_2561 title(boolean collapsed) {
            if (!collapsed || tags.getString().isEmpty()) return title;
            return class_2561.method_43473().method_10852(title).method_27693(" ").method_10852(tags);
        }
    }

    /**
     * Replaced whole on every update and never changed in place, so a list returned by entries()
     * stays a fixed snapshot.
     */
    private static List<Entry> entries = List.of();
    /**
     * Bumped on every update and clear, so a reader can compare it with a cached value to detect a
     * change.
     */
    private static int revision;

    private HuntsHudClient() {}

    public static void init() {
        HuntsHudPacket.register();
        HudLayout.register(HuntsHud.INSTANCE);
        // The render callback is registered once the client has started.
        ClientLifecycleEvents.CLIENT_STARTED.register(client ->
                HudRenderCallback.EVENT.register((gfx, ticks) -> HuntsHud.INSTANCE.render(gfx)));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> clear());
        // On disconnect, the clear is queued onto the client thread with execute rather than run
        // in the callback.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(HuntsHudClient::clear));
    }

    public static void handle(HuntsHudPacket packet) {
        // The client's own clock is used, so a server clock offset does not matter. For example,
        // remainingMillis 30000 read at now 1000 gives deadline 31000.
        long now = System.currentTimeMillis();
        entries = packet.entries().stream()
                .map(e -> new Entry(e.group(), e.accent(), e.title(), e.tags(), e.icon(), e.details(),
                        now + e.remainingMillis(), e.totalMillis()))
                .toList();
        revision++;
    }

    private static void clear() {
        entries = List.of();
        revision++;
    }

    public static List<Entry> entries() {
        return entries;
    }

    public static int revision() {
        return revision;
    }
}
