/*
 * Carries one elevator edit: the target class_2338 position, the Action to apply and an int value,
 * encoded by STREAM_CODEC in that order.
 */
package net.quarovo.apexintegration.packets.elevator;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ElevatorEditPacket(class_2338 pos, Action action, int value) implements class_8710 {
    public static final class_9154<ElevatorEditPacket> TYPE = new class_9154<>(class_2960.method_43902("apexintegration", "elevator_edit"));
    public static final class_9139<class_9129, ElevatorEditPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                // The reader lambda reads the position, then the Action, then the value, so writer
                // and reader must keep the same sequence.
                buf.method_10807(packet.pos());
                buf.method_10817(packet.action());
                buf.method_10804(packet.value());
            },
            buf -> new ElevatorEditPacket(buf.method_10811(), buf.method_10818(Action.class), buf.method_10816())
    );

    @Override public class_9154<? extends class_8710> method_56479() { return TYPE; }

    public enum Action { AXIS, FACING, LOOK_HELD, LOOK_ROTATE, LOOK_RESET }
}
