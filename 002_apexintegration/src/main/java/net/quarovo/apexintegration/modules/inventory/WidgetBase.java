package net.quarovo.apexintegration.modules.inventory;

import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;
import net.minecraft.class_6382;

/**
 * A small widget fixed to a screen, added to it as a child so it receives clicks. Subclasses draw
 * themselves from the screen's own render hooks, so render here draws nothing.
 */
public abstract class WidgetBase<S extends class_437> implements class_364, class_4068, class_6379 {
    protected final S screen;
    protected Point pos;
    protected int width;
    protected int height;
    private boolean focused;

    protected WidgetBase(S screen, Point pos, int width, int height) {
        this.screen = screen;
        this.pos = pos;
        this.width = width;
        this.height = height;
    }

    /** Draws the widget's tooltip when the mouse is over it. */
    public abstract void renderTooltip(class_332 gfx, int mouseX, int mouseY);

    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= pos.x() && mouseX < pos.x() + width && mouseY >= pos.y() && mouseY < pos.y() + height;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean method_25370() {
        return focused;
    }

    public class_6379.class_6380 method_37018() {
        return class_6379.class_6380.field_33784;
    }

    public void method_37020(class_6382 output) {
    }
}
