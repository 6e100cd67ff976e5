package net.quarovo.apexintegration.modules.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.quarovo.apexintegration.modules.claims.map.XaeroBridge;
import net.quarovo.apexintegration.packets.hud.HudEditorOpenPacket;

/**
 * Client-side setup for the draggable HUD elements: the saved layout, the editor packet, the
 * elements themselves and the key that opens the editor.
 */
@Environment(EnvType.CLIENT)
public final class HudClient {

    /**
     * Set once in init; the tick handler below reads it.
     */
    private static class_304 editorKey;

    private HudClient() {
    }

    /**
     * The config loads first, so saved placements are in place before any element is laid out or
     * auto-slotted.
     */
    public static void init() {
        HudConfig.load();
        HudEditorOpenPacket.register();
        // Registration order is the order HudLayout walks elements when collecting obstacles.
        HudLayout.register(ScoreboardHud.INSTANCE);
        HudLayout.register(BossBarHud.INSTANCE);
        // The minimap element exists only when XaeroBridge.MINIMAP is set; otherwise it never
        // enters the layout.
        if (XaeroBridge.MINIMAP) {
            HudLayout.register(MinimapHud.create());
        }
        // Draws nothing but the editor stand-in when the real boss bars are off screen.
        HudRenderCallback.EVENT.register((graphics, delta) -> BossBarHud.INSTANCE.renderSample(graphics));

        editorKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.ggplaysintegration.hud_editor",
                class_3675.class_307.field_1668,
                91, // the [ key
                "category.apexintegration.keys"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press in one tick so none carry over. The editor opens only
            // while field_1755 is null and field_1687 is set.
            while (editorKey.method_1436()) {
                if (client.field_1755 == null && client.field_1687 != null) {
                    client.method_1507(new HudEditorScreen(null, null));
                }
            }
            ScoreboardHud.INSTANCE.tickSample(client);
        });
    }
}
