// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): the PacketByteBuf that play payloads are
// encoded with. The stand-in has no registry manager to carry, so it is just a PacketByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent) {
        super(parent);
    }
}
