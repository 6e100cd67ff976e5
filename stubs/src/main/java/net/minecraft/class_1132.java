// Stand-in for Minecraft's IntegratedServer (intermediary class_1132): the singleplayer server. The
// stand-in never runs one, so the client's server is always absent.
package net.minecraft;

public class class_1132 {
}
