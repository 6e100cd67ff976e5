// Stand-in for Minecraft's GuiNavigationPath (intermediary class_8016): where keyboard navigation leads.
package net.minecraft;

public interface class_8016 {
}
