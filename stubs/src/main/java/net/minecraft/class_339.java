// Stand-in for Minecraft's ClickableWidget (intermediary class_339): a positioned, sized widget with a message. It
// takes left clicks inside its bounds while active and visible (playing the click sound) and draws itself through
// method_48579.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    /** active. */
    public boolean field_22763 = true;
    /** visible. */
    public boolean field_22764 = true;
    /** alpha. */
    protected float field_22765 = 1.0F;
    /** hovered. */
    protected boolean field_22762;
    private int x;
    private int y;
    /** width. */
    protected int field_22758;
    /** height. */
    protected int field_22759;
    private class_2561 message;
    private boolean focused;
    @Nullable
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX. */
    public int method_46426() {
        return x;
    }

    /** getY. */
    public int method_46427() {
        return y;
    }

    /** setX. */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setY. */
    public void method_46419(int y) {
        this.y = y;
    }

    /** setPosition. */
    public void method_48229(int x, int y) {
        method_46421(x);
        method_46419(y);
    }

    /** getWidth. */
    public int method_25368() {
        return field_22758;
    }

    /** getHeight. */
    public int method_25364() {
        return field_22759;
    }

    /** setWidth. */
    public void method_25358(int width) {
        this.field_22758 = width;
    }

    /** setHeight. */
    public void method_53533(int height) {
        this.field_22759 = height;
    }

    /** getRight. */
    public int method_55442() {
        return x + field_22758;
    }

    /** getMessage. */
    public class_2561 method_25369() {
        return message;
    }

    /** setMessage. */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** isHovered. */
    public boolean method_49606() {
        return field_22762;
    }

    /** isSelected: hovered or focused. */
    public boolean method_25367() {
        return field_22762 || focused;
    }

    /** render: works out the hover, then draws the widget while visible. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
        class_310 client = class_310.method_1551();
        if (tooltip != null && field_22762 && client != null && client.field_1755 != null) {
            client.field_1755.method_47414(tooltip.method_47405(client));
        }
    }

    /** setTooltip: shown by the current screen while the widget is hovered. */
    public void method_47400(@Nullable class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    /** renderWidget. */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** onClick. */
    public void method_25348(double mouseX, double mouseY) {
    }

    private boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is taken here, while the game's widget asks isValidClickButton,
        // which subclasses can override.
        if (!field_22763 || !field_22764 || button != 0 || !within(mouseX, mouseY)) return false;
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
        }
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // A left-button release is claimed without any onRelease call, which the game's widget
        // makes before returning true.
        return button == 0;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // A left-button drag is claimed without any onDrag call, unlike the game's widget, which
        // calls it before returning true.
        return button == 0;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && within(mouseX, mouseY);
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public class_6379.class_6380 method_37018() {
        return focused ? class_6379.class_6380.field_33786
                : field_22762 ? class_6379.class_6380.field_33785 : class_6379.class_6380.field_33784;
    }

    /**
     * Adds nothing to the narration builder, whereas the game's widget appends its own narration
     * there.
     */
    @Override
    public void method_37020(class_6382 builder) {
    }

    /** Draws the message centred in the widget, cut to fit (stand-in helper for the subclasses). */
    protected void drawMessage(class_332 context, class_327 font, int color) {
        class_5348 shown = font.method_1714(message, field_22758 - 4);
        class_5481 line = class_2477.method_10517().method_30934(shown);
        int width = font.method_30880(line);
        context.method_51430(font, line, x + (field_22758 - width) / 2, y + (field_22759 - 8) / 2, color, true);
    }
}
