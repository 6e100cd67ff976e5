// Stand-in for Minecraft's MultilineTextWidget (intermediary class_7940): a message wrapped to a maximum width,
// drawn line under line (centred if asked). Its size follows the wrapped text.
package net.minecraft;

import java.util.List;

/**
 * Unlike the game's widget, this one has no row limit and wraps the message again on every draw
 * instead of caching the wrapped lines.
 */
public class class_7940 extends class_339 {
    private final class_327 textRenderer;
    private int maxWidth = Integer.MAX_VALUE / 2;
    private boolean centered;

    public class_7940(class_2561 message, class_327 textRenderer) {
        super(0, 0, 0, 0, message);
        this.textRenderer = textRenderer;
        this.field_22763 = false;
        resize();
    }

    /** setMaxWidth. */
    public class_7940 method_48984(int maxWidth) {
        this.maxWidth = maxWidth;
        resize();
        return this;
    }

    /** setCentered. */
    public class_7940 method_48981(boolean centered) {
        this.centered = centered;
        return this;
    }

    private List<class_5481> lines() {
        return textRenderer.method_1728(method_25369(), maxWidth);
    }

    private void resize() {
        List<class_5481> lines = lines();
        int width = 0;
        for (class_5481 line : lines) {
            width = Math.max(width, textRenderer.method_30880(line));
        }
        method_25358(width);
        method_53533(lines.size() * textRenderer.field_2000);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int y = method_46427();
        for (class_5481 line : lines()) {
            int x = centered ? method_46426() + (method_25368() - textRenderer.method_30880(line)) / 2 : method_46426();
            context.method_35720(textRenderer, line, x, y, 0xFFFFFF);
            y += textRenderer.field_2000;
        }
    }
}
