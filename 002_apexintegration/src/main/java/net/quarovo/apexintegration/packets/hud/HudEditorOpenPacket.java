/*
 * Lets the server open the HUD editor on the client for a named element. The packet carries only
 * that name as a string, and on receipt the client shows a new HudEditorScreen built from
 * HudLayout.element of the name.
 */
package net.quarovo.apexintegration.packets.hud;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.hud.HudEditorScreen;
import net.quarovo.apexintegration.modules.hud.HudLayout;

public record HudEditorOpenPacket(String element) implements class_8710 {
    public static final class_8710.class_9154<HudEditorOpenPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "hud_editor"));
    public static final class_9139<class_9129, HudEditorOpenPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, value) -> buf.method_10814(value.element()),
            buf -> new HudEditorOpenPacket(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The screen is built and handed to the client obtained from the receiver context. The
        // name is resolved by HudLayout.element, and the second constructor argument is null.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) ->
                context.client().method_1507(new HudEditorScreen(
                        HudLayout.element(payload.element()), null)));
    }
}
