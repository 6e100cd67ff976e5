/*
 * Sends an exotic-slot action from client to server: action, slot, category id and variant id are
 * written in that order and read back in the same order. register() sets up only the
 * client-to-server codec, with no receiver on this side, and send() goes out only when canSend()
 * allows it.
 */
package net.quarovo.apexintegration.packets.exoticpreview;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S request: an action on an exotic form slot, with the category and variant it concerns.
 */
public record ExoticEquipPacket(String action, int slot, String categoryId, String variantId) implements class_8710 {
    public static final class_8710.class_9154<ExoticEquipPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "exotic_equip"));

    public static final class_9139<class_9129, ExoticEquipPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10814(packet.action());
                        buf.method_10804(packet.slot());
                        buf.method_10814(packet.categoryId());
                        buf.method_10814(packet.variantId());
                    },
                    buf -> new ExoticEquipPacket(buf.method_19772(), buf.method_10816(), buf.method_19772(), buf.method_19772())
            );

    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, STREAM_CODEC);
    }

    /**
     * Reports false when method_1562 gives null or when ClientPlayNetworking.canSend throws
     * IllegalStateException, so callers need no guard of their own.
     */
    public static boolean canSend() {
        if (class_310.method_1551().method_1562() == null) return false;
        try {
            return ClientPlayNetworking.canSend(TYPE);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * When canSend() is false the packet is dropped with no error and no retry.
     */
    public void send() {
        if (canSend()) {
            ClientPlayNetworking.send(this);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
