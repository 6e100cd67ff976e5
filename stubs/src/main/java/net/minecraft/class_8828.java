// Stand-in for Minecraft's PlainTextContent (intermediary class_8828): literal text content; field_46625 is the empty one.
package net.minecraft;

import java.util.Optional;

/**
 * Unlike the game's PlainTextContent, this interface has no codec or content type; it only carries
 * the string.
 */
public interface class_8828 extends class_7417 {
    class_8828 field_46625 = new class_8828() {
        @Override
        public String comp_737() {
            return "";
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    /** of(String): the shared empty content for "". */
    static class_8828 method_54155(String string) {
        return string.isEmpty() ? field_46625 : new class_2585(string);
    }

    /** string(). */
    String comp_737();

    /** PlainTextContent.Literal. */
    record class_2585(String comp_737) implements class_8828 {
        @Override
        public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
            return visitor.accept(comp_737);
        }

        @Override
        public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
            return visitor.accept(style, comp_737);
        }

        @Override
        public String toString() {
            return "literal{" + comp_737 + "}";
        }
    }
}
