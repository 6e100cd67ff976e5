package net.quarovo.apexintegration.packets.nameplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.nameplates.NameplateManager;
import net.quarovo.apexintegration.modules.nameplates.models.Nameplate;
import net.quarovo.apexintegration.modules.nameplates.models.NameplateLine;

/**
 * Server-to-client: every nameplate, keyed by entity id. It replaces whatever was known before.
 */
public record NameplatesInitPacket(Map<Integer, Nameplate> nameplates) implements class_8710 {
    public static final class_8710.class_9154<NameplatesInitPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902(
            "apexintegration", "nameplates_init"));

    public static final class_9139<class_9129, NameplatesInitPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> writeNameplates(buf, packet.nameplates()),
            buf -> new NameplatesInitPacket(readNameplates(buf))
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
            NameplateManager.clear();
            payload.nameplates().forEach(NameplateManager::put);
        });

        // Entity ids are only meaningful on one server, so nothing carries into the next session.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> NameplateManager.clear());
    }

    /**
     * Shared with NameplatesUpdatePacket. The layout is a VarInt entry count, then per entry a
     * VarInt entity id and the nameplate: float verticalOffset, VarInt line count, and per line the
     * text, a VarInt height and the hideBackground flag.
     */
    static void writeNameplates(class_9129 buf, Map<Integer, Nameplate> nameplates) {
        buf.method_10804(nameplates.size());
        nameplates.forEach((entityId, nameplate) -> {
            buf.method_10804(entityId);
            buf.method_52941(nameplate.verticalOffset());
            buf.method_10804(nameplate.lines().size());
            for (NameplateLine line : nameplate.lines()) {
                class_8824.field_49666.encode(buf, line.text());
                buf.method_10804(line.height());
                buf.method_52964(line.hideBackground());
            }
        });
    }

    /** Reads what writeNameplates wrote; the map keeps wire order. */
    static Map<Integer, Nameplate> readNameplates(class_9129 buf) {
        Map<Integer, Nameplate> nameplates = new LinkedHashMap<>();
        int count = buf.method_10816();
        for (int i = 0; i < count; i++) {
            int entityId = buf.method_10816();
            float verticalOffset = buf.readFloat();
            int lineCount = buf.method_10816();
            List<NameplateLine> lines = new ArrayList<>(Math.min(lineCount, buf.readableBytes()));
            for (int j = 0; j < lineCount; j++) {
                lines.add(new NameplateLine(class_8824.field_49666.decode(buf), buf.method_10816(), buf.readBoolean()));
            }
            nameplates.put(entityId, new Nameplate(lines, verticalOffset));
        }
        return nameplates;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
