/*
 * Carries one wardrobe request from the client to the server: a request id, strings for the
 * action, cosmetic type and id, a free argument string, a slot number and a flag. STREAM_CODEC
 * writes the seven fields in declaration order. register adds TYPE to Fabric's client-to-server
 * payload registry, and send hands the record to Fabric's client networking.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A wardrobe action the client sends back to the server. */
public record WardrobeActionPacket(int requestId, String action, String cosmeticType, String id, String arg, int slot,
                                   boolean flag) implements class_8710 {

    public static final class_8710.class_9154<WardrobeActionPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_action"));

    /**
     * The reader rebuilds the record from constructor arguments, which Java evaluates left to
     * right, so the reads happen in the same order as the writes above. Adding or moving a field
     * means changing both sides together.
     */
    public static final class_9139<class_9129, WardrobeActionPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10804(packet.requestId);
                        buf.method_10814(packet.action);
                        buf.method_10814(packet.cosmeticType);
                        buf.method_10814(packet.id);
                        buf.method_10814(packet.arg);
                        buf.method_10804(packet.slot);
                        buf.method_52964(packet.flag);
                    },
                    buf -> new WardrobeActionPacket(buf.method_10816(), buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                            buf.method_10816(), buf.readBoolean())
            );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    public void send() {
        ClientPlayNetworking.send(this);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
