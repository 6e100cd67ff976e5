// Stand-in for Minecraft's CommandSource (intermediary class_2172): what client commands run as (a type tag here).
package net.minecraft;

public interface class_2172 {
}
