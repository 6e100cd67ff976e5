// Stand-in for Minecraft's ScoreboardDisplaySlot (intermediary class_8646): where an objective is shown
// (tab list, sidebar, below the name).
package net.minecraft;

public enum class_8646 {
    field_45156,
    field_45157,
    field_45158
}
