// Stand-in for Minecraft's TextContent (intermediary class_7417): the own content of a text node (literal or translatable).
package net.minecraft;

import java.util.Optional;

public interface class_7417 {
    /** visit(Visitor). */
    default <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
        return Optional.empty();
    }

    /** visit(StyledVisitor, Style). */
    default <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        return Optional.empty();
    }
}
