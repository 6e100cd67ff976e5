/*
 * Carries elevator menu state: whether it is open, its position, its axis and facing ints, a
 * class_1799 look with its class_2561 name, and a disguised flag. STREAM_CODEC writes these seven
 * fields in declaration order and reads them back in the same order.
 */
package net.quarovo.apexintegration.packets.elevator;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ElevatorMenuPacket(boolean open, class_2338 pos, int axis, int facing,
                                 class_1799 look, class_2561 lookName, boolean disguised) implements class_8710 {
    public static final class_8710.class_9154<ElevatorMenuPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "elevator_menu"));
    public static final class_9139<class_9129, ElevatorMenuPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_52964(packet.open());
                buf.method_10807(packet.pos());
                buf.method_10804(packet.axis());
                buf.method_10804(packet.facing());
                // look and lookName are encoded with their own codecs on the same class_9129
                // buffer rather than with buf methods. The decoder calls those same codecs at the
                // matching positions.
                class_1799.field_49268.encode(buf, packet.look());
                class_8824.field_49666.encode(buf, packet.lookName());
                buf.method_52964(packet.disguised());
            },
            buf -> new ElevatorMenuPacket(buf.readBoolean(), buf.method_10811(), buf.method_10816(), buf.method_10816(),
                    class_1799.field_49268.decode(buf), class_8824.field_49666.decode(buf), buf.readBoolean())

    );

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
