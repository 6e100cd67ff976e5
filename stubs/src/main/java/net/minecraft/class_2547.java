// Stand-in for Minecraft's PacketListener (intermediary class_2547): what a connection hands its events to.
package net.minecraft;

public interface class_2547 {
    /** Called once when the connection closes. */
    default void method_10839(class_9812 info) {
    }
}
