// Stand-in for Minecraft's NarrationMessageBuilder (intermediary class_6382): receives narration; the stand-in
// narrates nothing.
package net.minecraft;

public interface class_6382 {
}
