// Stand-in for Minecraft's Screen (intermediary class_437): a titled GUI screen with children (elements) and
// drawables. method_25423 (init with client and size) clears the children and runs the method_25426 hook, then
// Fabric's AFTER_INIT; input goes to the child under the pointer or the focused one; escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.fabricmc.fabric.impl.client.screen.ScreenHooks;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    /** title. */
    protected final class_2561 field_22785;
    /** client. */
    protected class_310 field_22787;
    /** textRenderer. */
    protected class_327 field_22793;
    /** width. */
    public int field_22789;
    /** height. */
    public int field_22790;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    @Nullable
    private class_364 focused;
    private boolean dragging;
    @Nullable
    private List<class_5481> tooltip;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle. */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height): size, then a fresh set of children from method_25426. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25395(null);
        method_25426();
        ScreenHooks.afterInit(client, this, width, height);
    }

    /** init: the screen adds its widgets here. */
    protected void method_25426() {
    }

    /** resize. */
    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    /** onDisplayed: called when the client makes this the current screen, before init. */
    public void method_49589() {
    }

    /** removed: called when the client replaces this screen. */
    public void method_25432() {
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** tick. */
    public void method_25393() {
    }

    /** shouldCloseOnEsc. */
    public boolean method_25422() {
        return true;
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    // ---- children ----

    /** addDrawableChild. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** addSelectableChild. */
    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** remove. */
    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 drawable) drawables.remove(drawable);
        children.remove(child);
        if (focused == child) focused = null;
    }

    /** clearChildren. */
    protected void method_37067() {
        drawables.clear();
        children.clear();
    }

    /** children. */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** getFocused. */
    @Nullable
    public class_364 method_25399() {
        return focused;
    }

    /** setFocused(element): the old one loses focus, the new one gains it. */
    public void method_25395(@Nullable class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return true;
    }

    private Optional<class_364> hoveredElement(double mouseX, double mouseY) {
        for (class_364 child : children) {
            if (child.method_25405(mouseX, mouseY)) return Optional.of(child);
        }
        return Optional.empty();
    }

    // ---- drawing ----

    /** render: the background, then every drawable. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderWithTooltip: render, then the tooltip set for this frame. */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25394(context, mouseX, mouseY, delta);
        if (tooltip != null) {
            context.method_51447(field_22793, tooltip, mouseX, mouseY);
            tooltip = null;
        }
    }

    /** setTooltip(lines): shown once, after this frame's render. */
    public void method_47414(List<class_5481> lines) {
        this.tooltip = lines;
    }

    /** renderBackground: a dark veil over the world when joined, else a plain dark backdrop. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22787 != null && field_22787.field_1687 != null) {
            context.method_33284(0, 0, field_22789, field_22790, 0, 0xC0101010, 0xD0101010);
        } else {
            context.method_25294(0, 0, field_22789, field_22790, 0xFF202020);
        }
    }

    // ---- input ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(mouseX, mouseY, button);
        }
        return hoveredElement(mouseX, mouseY).filter(child -> child.method_25406(mouseX, mouseY, button)).isPresent();
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0
                && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return hoveredElement(mouseX, mouseY)
                .filter(child -> child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)).isPresent();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    /**
     * handleTextClick: runs the click event of a clicked text style (open a link, run or suggest a command, copy).
     * True when the style had one the screen could run.
     */
    public boolean method_25430(@Nullable class_2583 style) {
        if (style == null || style.method_10970() == null) return false;
        class_2558 click = style.method_10970();
        String value = click.method_10844();
        switch (click.method_10845()) {
            case field_11749 -> class_407.method_49623(this, value);
            case field_11750 -> {
                class_634 connection = field_22787.method_1562();
                if (connection == null) return false;
                connection.method_45730(value.startsWith("/") ? value.substring(1) : value);
            }
            case field_11745 -> insertText(value, true);
            case field_21462 -> field_22787.field_1774.method_1455(value);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** insertText: screens with a text field put the text there (a suggested command); others ignore it. */
    protected void insertText(String text, boolean override) {
    }

    // ---- static helpers ----

    /** hasControlDown (command on macOS). */
    public static boolean method_25441() {
        if (class_310.field_1703) {
            return held(GLFW.GLFW_KEY_LEFT_SUPER) || held(GLFW.GLFW_KEY_RIGHT_SUPER);
        }
        return held(GLFW.GLFW_KEY_LEFT_CONTROL) || held(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /** hasShiftDown. */
    public static boolean method_25442() {
        return held(GLFW.GLFW_KEY_LEFT_SHIFT) || held(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** hasAltDown. */
    public static boolean method_25443() {
        return held(GLFW.GLFW_KEY_LEFT_ALT) || held(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    /** isPaste(keyCode): control+V without shift or alt. */
    public static boolean method_25437(int keyCode) {
        return keyCode == GLFW.GLFW_KEY_V && method_25441() && !method_25442() && !method_25443();
    }

    /** isCopy(keyCode). */
    public static boolean method_25438(int keyCode) {
        return keyCode == GLFW.GLFW_KEY_C && method_25441() && !method_25442() && !method_25443();
    }

    /** isCut(keyCode). */
    public static boolean method_25436(int keyCode) {
        return keyCode == GLFW.GLFW_KEY_X && method_25441() && !method_25442() && !method_25443();
    }

    /** isSelectAll(keyCode). */
    public static boolean method_25439(int keyCode) {
        return keyCode == GLFW.GLFW_KEY_A && method_25441() && !method_25442() && !method_25443();
    }

    /** getTooltipFromItem: the stand-in's item tooltip is the item's name. */
    public static List<class_2561> method_25408(class_310 client, class_1799 stack) {
        return List.of(stack.method_7964());
    }

    private static boolean held(int key) {
        return class_3675.method_15987(0L, key);
    }
}
