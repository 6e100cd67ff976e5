// Stand-in for Minecraft's CharacterVisitor (intermediary class_5224): receives one styled code point of an OrderedText.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** Return false to stop the walk. */
    boolean accept(int index, class_2583 style, int codePoint);
}
