// Stand-in for Minecraft's HoverEvent (intermediary class_2568): what hovering a piece of text shows (text or an item).
package net.minecraft;

import java.util.Objects;
import org.jetbrains.annotations.Nullable;

public class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    /** getValue: the contents when the action matches, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T method_10891(class_5247<T> wanted) {
        return action == wanted ? (T) contents : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 other && action == other.action && Objects.equals(contents, other.contents);
    }

    @Override
    public int hashCode() {
        return 31 * action.hashCode() + Objects.hashCode(contents);
    }

    @Override
    public String toString() {
        return "HoverEvent{action=" + action + ", value='" + contents + "'}";
    }

    /** HoverEvent.Action. */
    public static final class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text");
        /**
         * Only show_text and show_item exist in this stub, unlike Minecraft's HoverEvent.Action,
         * which also has show_entity.
         */
        public static final class_5247<class_5249> field_24343 = new class_5247<>("show_item");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "<action " + name + ">";
        }
    }

    /** HoverEvent.ItemStackContent: the item a show_item hover shows. */
    public static class class_5249 {
        private final class_1799 stack;

        public class_5249(class_1799 stack) {
            this.stack = stack.method_7972();
        }

        /** asStack: a copy of the shown stack. */
        public class_1799 method_27683() {
            return stack.method_7972();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_5249 other && class_1799.method_7973(stack, other.stack);
        }

        @Override
        public int hashCode() {
            return stack.method_7909().hashCode() * 31 + stack.method_7947();
        }

        @Override
        public String toString() {
            return stack.toString();
        }
    }
}
