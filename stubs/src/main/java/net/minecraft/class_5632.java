// Stand-in for Minecraft's TooltipData (intermediary class_5632): extra data an item shows in its tooltip.
package net.minecraft;

public interface class_5632 {
}
