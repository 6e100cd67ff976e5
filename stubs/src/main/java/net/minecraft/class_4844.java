// Stand-in for Minecraft's Uuids (intermediary class_4844): the UUID stream codec (two longs).
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.UUID;

public final class class_4844 {
    /** PACKET_CODEC. */
    public static final class_9139<ByteBuf, UUID> field_48453 = new class_9139<>() {
        @Override
        public UUID decode(ByteBuf buf) {
            return class_2540.readUuid(buf);
        }

        @Override
        public void encode(ByteBuf buf, UUID value) {
            class_2540.writeUuid(buf, value);
        }
    };

    private class_4844() {
    }
}
