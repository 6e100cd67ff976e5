package net.quarovo.apexintegration.packets.profile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * Server -> client: the player's three level tracks (crown, style, fishing), the tag glyphs
 * (tag id to glyph) and the per-page info tooltip lines, answered for the "levels" request.
 */
public record ProfileLevelsPacket(int requestId, Level crown, Level style, Level fishing,
                                  Map<String, String> tags, Map<String, List<class_2561>> info)
        implements class_8710 {

    /**
     * One level track. An empty glyph keeps the cached one; a negative nextRequirement marks the
     * top level. The bar runs from levelStart to nextRequirement.
     */
    public record Level(String glyph, int tier, int level, int trophies, int nextRequirement, int levelStart) {
        static void write(class_9129 buf, Level l) {
            buf.method_10814(l.glyph); buf.method_10804(l.tier); buf.method_10804(l.level);
            buf.method_10804(l.trophies); buf.method_10804(l.nextRequirement); buf.method_10804(l.levelStart);
        }
        static Level read(class_9129 buf) {
            return new Level(buf.method_19772(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.method_10816(), buf.method_10816());
        }
    }

    public static final class_8710.class_9154<ProfileLevelsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_levels"));

    /**
     * Field order mirrors the record header: requestId, crown, style, fishing, tags, info. Each map
     * is a VarInt count, then key and value per entry; the readers keep wire order.
     */
    public static final class_9139<class_9129, ProfileLevelsPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.requestId);
                Level.write(buf, p.crown); Level.write(buf, p.style); Level.write(buf, p.fishing);
                buf.method_10804(p.tags.size());
                p.tags.forEach((tag, glyph) -> { buf.method_10814(tag); buf.method_10814(glyph); });
                buf.method_10804(p.info.size());
                p.info.forEach((page, lines) -> { buf.method_10814(page); ProfileBuf.writeComponents(buf, lines); });
            },
            buf -> {
                int requestId = buf.method_10816();
                Level crown = Level.read(buf);
                Level style = Level.read(buf);
                Level fishing = Level.read(buf);
                Map<String, String> tags = new LinkedHashMap<>();
                int tagCount = buf.method_10816();
                for (int i = 0; i < tagCount; i++) tags.put(buf.method_19772(), buf.method_19772());
                Map<String, List<class_2561>> info = new LinkedHashMap<>();
                int infoCount = buf.method_10816();
                for (int i = 0; i < infoCount; i++) info.put(buf.method_19772(), ProfileBuf.readComponents(buf));
                return new ProfileLevelsPacket(requestId, crown, style, fishing, tags, info);
            }
    );

    /** Registers the server-to-client codec and routes received levels to ProfileClient.receive. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, ctx) -> ProfileClient.receive(p));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
