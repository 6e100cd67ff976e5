// Stand-in for Minecraft's ChatHudLine (intermediary class_303): one chat message, and (class_7590) one wrapped line
// of it as the chat shows it.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public record class_303(int creationTick, class_2561 content, @Nullable class_7591 tag) {
    /** ChatHudLine.Visible: addedTime, content, indicator, endOfEntry (the message's last line). */
    public record class_7590(int comp_895, class_5481 comp_896, @Nullable class_7591 comp_897, boolean comp_898) {
    }
}
