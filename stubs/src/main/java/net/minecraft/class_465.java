// Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen over a menu (screen handler). It draws a
// placeholder for the menu's background image, the title, and each slot's item (with its count) at the slot's
// offset; the slot under the pointer is highlighted and shows the item's tooltip. A left/right click on a slot is
// sent as a slot click through the interaction manager; escape or the inventory key closes the menu.
package net.minecraft;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public abstract class class_465<T extends class_1703> extends class_437 {
    /** handler. */
    protected final T field_2797;
    /** backgroundWidth. */
    protected int field_2792 = 176;
    /** backgroundHeight. */
    protected int field_2779 = 166;
    /** x (left of the background). */
    protected int field_2776;
    /** y (top of the background). */
    protected int field_2800;
    /** focusedSlot: the slot under the pointer. */
    @Nullable
    protected class_1735 field_2787;
    private final class_2561 playerInventoryTitle;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.playerInventoryTitle = class_2561.method_43471("container.inventory");
    }

    /** getScreenHandler. */
    public T method_17577() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** drawBackground: the menu's background image (a placeholder here). */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /**
     * Stand-in helper for the subclasses: the placeholder of a vanilla menu image, a light grey panel with a darker
     * square under each slot.
     */
    protected void paintMenuBackground(class_332 context) {
        context.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, 0xFFC6C6C6);
        context.method_49601(field_2776, field_2800, field_2792, field_2779, 0xFF555555);
        for (class_1735 slot : field_2797.field_7761) {
            int x = field_2776 + slot.field_7873;
            int y = field_2800 + slot.field_7872;
            context.method_25294(x, y, x + 16, y + 16, 0xFF8B8B8B);
        }
    }

    /** renderBackground: the screen's veil, then the menu's background image. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_46416(field_2776, field_2800, 0);
        field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            method_2385(context, slot);
            if (isPointOverSlot(slot, mouseX, mouseY)) {
                field_2787 = slot;
                context.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16,
                        0x80FFFFFF);
            }
        }
        context.method_51439(field_22793, field_22785, 8, 6, 0x404040, false);
        context.method_51439(field_22793, playerInventoryTitle, 8, field_2779 - 94, 0x404040, false);
        context.method_51448().method_22909();
        class_1799 carried = field_2797.method_34255();
        if (!carried.method_7960()) {
            context.method_51427(carried, mouseX - 8, mouseY - 8);
            context.method_51431(field_22793, carried, mouseX - 8, mouseY - 8);
        } else if (field_2787 != null && field_2787.method_7681()) {
            context.method_51434(field_22793, method_25408(field_22787, field_2787.method_7677()), mouseX, mouseY);
        }
    }

    /** drawSlot: the slot's item and count. */
    protected void method_2385(class_332 context, class_1735 slot) {
        class_1799 stack = slot.method_7677();
        context.method_51427(stack, slot.field_7873, slot.field_7872);
        context.method_51431(field_22793, stack, slot.field_7873, slot.field_7872);
    }

    private boolean isPointOverSlot(class_1735 slot, double mouseX, double mouseY) {
        double x = mouseX - field_2776;
        double y = mouseY - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }

    /** getSlotAt. */
    @Nullable
    protected class_1735 method_2386(double mouseX, double mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            if (isPointOverSlot(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    /** onMouseClick: sends the slot click. */
    protected void method_2383(@Nullable class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (slot != null) slotId = slot.field_7874;
        if (field_22787.field_1761 != null && field_22787.field_1724 != null) {
            field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, field_22787.field_1724);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        class_1735 slot = method_2386(mouseX, mouseY);
        boolean outside = mouseX < field_2776 || mouseY < field_2800
                || mouseX >= field_2776 + field_2792 || mouseY >= field_2800 + field_2779;
        if (slot != null) {
            method_2383(slot, slot.field_7874, button, class_437.method_25442() ? class_1713.field_7794 : class_1713.field_7790);
            return true;
        }
        if (outside && (button == 0 || button == 1)) {
            method_2383(null, -999, button, class_1713.field_7790);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_E) {
            method_25419();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** close: closes the menu for the player too. */
    @Override
    public void method_25419() {
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
        super.method_25419();
    }
}
