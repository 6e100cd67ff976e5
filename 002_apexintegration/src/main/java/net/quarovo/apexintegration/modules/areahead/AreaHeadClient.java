/*
 * Holds at most one head, built from the latest AreaHeadPacket, in a volatile static field. handle
 * replaces or clears it, the disconnect listener registered by init clears it, and current() reads
 * it. init must run once for the head to be cleared on disconnect.
 */
package net.quarovo.apexintegration.modules.areahead;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_8685;
import net.quarovo.apexintegration.packets.areahead.AreaHeadPacket;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class AreaHeadClient {
    private static volatile Head current;

    private AreaHeadClient() {}

    public static void init() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> current = null);
    }

    public static void handle(AreaHeadPacket packet) {
        // An empty glyph or texture clears the head. Otherwise only the glyph's first code point
        // is kept, so a surrogate pair still yields one character.
        if (packet.glyph().isEmpty() || packet.texture().isEmpty()) {
            current = null;
            return;
        }
        GameProfile profile = new GameProfile(class_156.field_25140, "");
        profile.getProperties().put("textures", new Property("textures", packet.texture()));
        current = new Head(packet.glyph().codePointAt(0),
                class_310.method_1551().method_1582().method_52858(profile));
    }

    @Nullable
    public static Head current() {
        return current;
    }

    // The glyph's codepoint plus a supplier for the head's skin.
    public record Head(int codepoint, Supplier<class_8685> skin) {}
}
