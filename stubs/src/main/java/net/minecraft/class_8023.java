// Stand-in for Minecraft's GuiNavigation (intermediary class_8023): a keyboard navigation request (Tab, arrows).
package net.minecraft;

public interface class_8023 {
}
