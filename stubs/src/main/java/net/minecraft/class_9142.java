// Stand-in for Minecraft's PacketEncoder (intermediary class_9142): writes one value into a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9142<O, T> {
    void encode(O buf, T value);
}
