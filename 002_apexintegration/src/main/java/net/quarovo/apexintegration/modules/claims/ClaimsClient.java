/*
 * Connects the claims module to the client. init registers the claim packet types, two toggle key
 * bindings, a disconnect reset, an end-of-tick handler, a world render hook and the HUD callback,
 * then starts the map bridge. Each tick the handler advances a shared tick counter, ticks
 * ClientClaims and Gizmo, and then applies any queued key presses to UserOptions. ClaimRenderer
 * adds the partial tick to that counter to get its animation clock, so a view shown at tick 100 is
 * fully faded in by tick 108.
 */
package net.quarovo.apexintegration.modules.claims;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.claims.map.MapClaims;
import net.quarovo.apexintegration.modules.claims.map.XaeroBridge;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.claims.ClaimActionPacket;
import net.quarovo.apexintegration.packets.claims.ClaimBlocksPacket;
import net.quarovo.apexintegration.packets.claims.ClaimChunksPacket;
import net.quarovo.apexintegration.packets.claims.ClaimConfigPacket;
import net.quarovo.apexintegration.packets.claims.ClaimHidePacket;
import net.quarovo.apexintegration.packets.claims.ClaimMapPacket;
import net.quarovo.apexintegration.packets.claims.ClaimMapRemovePacket;
import net.quarovo.apexintegration.packets.claims.ClaimNearbyPacket;
import net.quarovo.apexintegration.packets.claims.ClaimResizePacket;
import net.quarovo.apexintegration.packets.claims.ClaimShowPacket;
import net.quarovo.apexintegration.packets.claims.ClaimToolPacket;

/**
 * Client entry point for the claims module: registers the claim packets, key bindings,
 * the tick handler, world outline rendering and the HUD ({@link ClaimHud}).
 */
@Environment(EnvType.CLIENT)
public final class ClaimsClient {

    private static class_304 outlinesKey;
    private static class_304 onlyMineKey;
    /**
     * Goes up by one at the end of each client tick, and ClaimView.shownAt keeps its value from
     * the moment a claim is shown.
     */
    private static long ticks;
    /**
     * Set by the first render exception and never cleared, so only one failure is logged per run.
     */
    private static boolean renderFailed;

    private ClaimsClient() {
    }

    public static void init() {
        ClaimConfigPacket.register();
        ClaimShowPacket.register();
        ClaimHidePacket.register();
        ClaimToolPacket.register();
        ClaimBlocksPacket.register();
        ClaimMapPacket.register();
        ClaimMapRemovePacket.register();
        ClaimResizePacket.register();
        ClaimNearbyPacket.register();
        ClaimChunksPacket.register();
        ClaimActionPacket.register();

        // Forget all claim state on disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            ClientClaims.reset();
            MapClaims.reset();
        }));

        // Key code -1 gives both bindings no default key, so they do nothing until the player
        // binds them.
        outlinesKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.claim_outlines",
                class_3675.class_307.field_1668, -1,
                "category.apexintegration.keys"));
        onlyMineKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.claim_map_only_mine",
                class_3675.class_307.field_1668, -1,
                "category.apexintegration.keys"));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ticks++;
            ClientClaims.tick(client);
            Gizmo.tick(client);

            // Each method_1436 call uses up one queued press, so the loop applies every press
            // since the last tick. An even number of presses leaves the option as it was, and the
            // setting is saved after each press.
            while (onlyMineKey.method_1436()) {
                UserOptions.getClaims().setMapOnlyMine(!UserOptions.getClaims().mapOnlyMine());
                UserOptions.save(false);
                // Filters the map claims again right after the toggle, so the map set matches the
                // new only-mine setting.
                MapClaims.refilter();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43471(
                            UserOptions.getClaims().mapOnlyMine() ? "claims.apexintegration.only_mine.on"
                                    : "claims.apexintegration.only_mine.off"), true);
                }
            }
            while (outlinesKey.method_1436()) {
                UserOptions.getClaims().setShowOutlines(!UserOptions.getClaims().showOutlines());
                UserOptions.save(false);
                if (!UserOptions.getClaims().showOutlines()) {
                    // Hiding outlines also cancels any gizmo edit, because ClaimRenderer.render
                    // stops drawing and only idles the gizmo while outlines are off.
                    Gizmo.cancel();
                }
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43471(
                            UserOptions.getClaims().showOutlines() ? "claims.apexintegration.outlines.on"
                                    : "claims.apexintegration.outlines.off"), true);
                }
            }
        });
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> {
            try {
                // Exceptions are caught here so one failing frame does not leave the world render
                // event. The same call runs again on the next frame.
                ClaimRenderer.render(context);
            } catch (Exception e) {
                if (!renderFailed) {
                    // Log only the first failure.
                    ServerIntegrationMod.getLogger().error("[BRIGHTVALE] Claim outline render failed", e);
                }
                renderFailed = true;
            }
        });
        HudRenderCallback.EVENT.register(ClaimHud::render);

        XaeroBridge.init();
    }

    /** Client ticks counted since init; the clock for claim animations. */
    public static long ticks() {
        return ticks;
    }
}
