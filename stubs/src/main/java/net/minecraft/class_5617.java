// Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617): makes an entity renderer from a
// context (class_5618) of the client's render helpers.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** EntityRendererFactory.Context. */
    final class class_5618 {
        private final class_898 renderDispatcher;
        private final class_327 textRenderer;

        public class_5618(class_898 renderDispatcher, class_327 textRenderer) {
            this.renderDispatcher = renderDispatcher;
            this.textRenderer = textRenderer;
        }

        /** getRenderDispatcher. */
        public class_898 method_32166() {
            return renderDispatcher;
        }

        /** getTextRenderer. */
        public class_327 method_32171() {
            return textRenderer;
        }
    }
}
