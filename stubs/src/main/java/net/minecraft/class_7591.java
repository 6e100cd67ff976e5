// Stand-in for Minecraft's MessageIndicator (intermediary class_7591): the tag beside a chat line (colour, text).
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public record class_7591(int comp_899, @Nullable class_2561 comp_901, @Nullable String comp_902) {
}
