// Stand-in for Minecraft's PacketDecoder (intermediary class_9141): reads one value from a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
