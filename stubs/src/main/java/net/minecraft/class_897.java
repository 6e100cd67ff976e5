// Stand-in for Minecraft's EntityRenderer (intermediary class_897): draws an entity; the stand-in draws no world,
// so rendering does nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    /** dispatcher. */
    protected final class_898 field_4676;
    private final class_327 textRenderer;
    /** shadowRadius. */
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.method_32166();
        this.textRenderer = context.method_32171();
    }

    /** getTextRenderer. */
    public class_327 method_3932() {
        return textRenderer;
    }

    /** getShadowRadius. */
    protected float method_55831(class_1297 entity) {
        return field_4673;
    }

    /** renderLabelIfPresent(entity, text, matrices, consumers, light, tickDelta). */
    protected void method_4213(T entity, class_2561 text, class_4587 matrices, class_4597 consumers, int light,
                               float tickDelta) {
    }
}
