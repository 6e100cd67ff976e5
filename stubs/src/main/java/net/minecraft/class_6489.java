// Stand-in for Minecraft's GameVersion (intermediary class_6489): the running game version's numbers.
package net.minecraft;

public interface class_6489 {
    /** getResourceVersion: the pack format for client resources or server data. */
    int method_48017(class_3264 type);
}
