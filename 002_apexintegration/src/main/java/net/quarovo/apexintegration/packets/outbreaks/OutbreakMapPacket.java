/*
 * Carries one outbreak marker from server to client: an id, an active flag, a dimension, x and z,
 * a radius and a label. STREAM_CODEC writes these fields in a fixed order and reads them back in
 * that same order. register() adds the type to the play server-to-client registry and passes each
 * decoded packet to OutbreakMarkers.handle.
 */
package net.quarovo.apexintegration.packets.outbreaks;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.outbreaks.OutbreakMarkers;

public record OutbreakMapPacket(
        UUID id,
        boolean active,
        class_2960 dimension,
        double x,
        double z,
        float radius,
        class_2561 label
) implements class_8710 {

    public static final class_8710.class_9154<OutbreakMapPacket> TYPE =
        new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "outbreak_map"));

    /**
     * Java evaluates the reader's constructor arguments left to right, so they must keep the
     * writer's order. Swapping the two readDouble calls would not fail; it would silently exchange
     * x and z.
     */
    public static final class_9139<class_9129, OutbreakMapPacket> STREAM_CODEC =
        class_9139.method_56437(
            (buf, p) -> {
                buf.method_10797(p.id());
                buf.method_52964(p.active());
                buf.method_10812(p.dimension());
                buf.method_52940(p.x());
                buf.method_52940(p.z());
                buf.method_52941(p.radius());
                class_8824.field_49666.encode(buf, p.label());
            },
            buf -> new OutbreakMapPacket(
                    buf.method_10790(), buf.readBoolean(), buf.method_10810(),
                    buf.readDouble(), buf.readDouble(), buf.readFloat(),
                    class_8824.field_49666.decode(buf)));

    /**
     * Call this before any of these packets arrive, because the client can only decode the type
     * once its codec is registered.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, ctx) -> OutbreakMarkers.handle(p));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
