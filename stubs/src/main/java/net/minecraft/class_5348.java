// Stand-in for Minecraft's StringVisitable (intermediary class_5348): text that can be walked piece by piece,
// plain or with styles. getString() gives the plain string back (the stand-in font uses it to measure and draw).
package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public interface class_5348 {
    class_5348 field_25310 = new class_5348() {
        @Override
        public <T> Optional<T> method_27657(class_5245<T> visitor) {
            return Optional.empty();
        }

        @Override
        public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    /** visit(Visitor): the plain pieces in order; stops at the first non-empty result. */
    <T> Optional<T> method_27657(class_5245<T> visitor);

    /** visit(StyledVisitor, Style): the pieces with their styles merged over the given parent style. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** The plain string: every piece concatenated. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        method_27657(piece -> {
            out.append(piece);
            return Optional.empty();
        });
        return out.toString();
    }

    /** plain(String). */
    static class_5348 method_29430(String string) {
        return method_29431(string, class_2583.field_24360);
    }

    /** styled(String, Style). */
    static class_5348 method_29431(String string, class_2583 ownStyle) {
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27657(class_5245<T> visitor) {
                return visitor.accept(string);
            }

            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                return visitor.accept(ownStyle.method_27702(style), string);
            }

            @Override
            public String toString() {
                return string;
            }
        };
    }

    /** concat(List). */
    static class_5348 method_29432(List<? extends class_5348> parts) {
        List<class_5348> copy = List.copyOf(parts);
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27657(class_5245<T> visitor) {
                for (class_5348 part : copy) {
                    Optional<T> result = part.method_27657(visitor);
                    if (result.isPresent()) {
                        return result;
                    }
                }
                return Optional.empty();
            }

            @Override
            public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
                for (class_5348 part : copy) {
                    Optional<T> result = part.method_27658(visitor, style);
                    if (result.isPresent()) {
                        return result;
                    }
                }
                return Optional.empty();
            }

            @Override
            public String toString() {
                return getString();
            }
        };
    }

    /** concat(StringVisitable...). */
    static class_5348 method_29433(class_5348... parts) {
        return method_29432(Arrays.asList(parts));
    }

    /** StringVisitable.Visitor: receives plain pieces. */
    @FunctionalInterface
    interface class_5245<T> {
        Optional<T> accept(String asString);
    }

    /** StringVisitable.StyledVisitor: receives pieces with their style. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
