// Stand-in for Minecraft's DyedColorComponent (intermediary class_9282): the dyed_color of leather items.
package net.minecraft;

public record class_9282(int comp_2384, boolean comp_2385) {
}
