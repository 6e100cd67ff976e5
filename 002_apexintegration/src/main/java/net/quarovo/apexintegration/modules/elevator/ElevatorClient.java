/*
 * Registers the elevator payload types, routes server menu packets to ElevatorScreen, and sends
 * its edits back. A menu packet for the position of the already-open elevator screen refreshes it
 * in place. Otherwise a new screen opens only when the packet's open flag is set.
 */
package net.quarovo.apexintegration.modules.elevator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.quarovo.apexintegration.packets.elevator.ElevatorEditPacket;
import net.quarovo.apexintegration.packets.elevator.ElevatorMenuPacket;

@Environment(EnvType.CLIENT)
public final class ElevatorClient {
    private ElevatorClient() {
    }

    public static void init() {
        PayloadTypeRegistry.playS2C().register(ElevatorMenuPacket.TYPE, ElevatorMenuPacket.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(ElevatorEditPacket.TYPE, ElevatorEditPacket.STREAM_CODEC);

        ClientPlayNetworking.registerGlobalReceiver(ElevatorMenuPacket.TYPE, (packet, context) -> handle(packet));
    }

    private static void handle(ElevatorMenuPacket packet) {
        class_310 mc = class_310.method_1551();
        // A packet for some other position, with open false, is ignored.
        if (mc.field_1755 instanceof ElevatorScreen screen && screen.pos().equals(packet.pos())) {
            screen.show(packet);
        } else if (packet.open()) {
            mc.method_1507(new ElevatorScreen(packet));
        }
    }

    static void edit(class_2338 pos, ElevatorEditPacket.Action action, int value) {
        // When the server cannot receive edit payloads, the edit is dropped without error.
        if (ClientPlayNetworking.canSend(ElevatorEditPacket.TYPE)) {
            ClientPlayNetworking.send(new ElevatorEditPacket(pos, action, value));
        }
    }
}
