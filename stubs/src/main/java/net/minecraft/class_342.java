// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): a one-line text box. It keeps text, caret and
// selection, takes typed characters and editing keys (arrows, home/end, backspace/delete, select all, copy, cut,
// paste through the client's clipboard) while focused, checks new text against its predicate and max length, and
// reports changes to its listener. It draws an optional box, the visible text, the selection and a caret.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean drawsBackground = true;
    private boolean focusUnlocked = true;
    private int firstCharacterIndex;
    private int selectionStart;
    private int selectionEnd;
    private int editableColor = 0xE0E0E0;
    @Nullable
    private class_2561 placeholder;
    @Nullable
    private Consumer<String> changedListener;
    private Predicate<String> textPredicate = Objects::nonNull;
    private long lastSwitchFocusTime = class_156.method_658();

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setChangedListener. */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** setText: ignored when the predicate rejects it; cut to the max length. */
    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        method_1872(false);
        method_1884(selectionStart);
        onChanged(this.text);
    }

    /** getText. */
    public String method_1882() {
        return text;
    }

    /** getSelectedText. */
    public String method_1866() {
        return text.substring(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
    }

    /** setTextPredicate. */
    public void method_1890(Predicate<String> predicate) {
        this.textPredicate = predicate;
    }

    /** write: replaces the selection with the text (what fits and passes the predicate). */
    public void method_1867(String insert) {
        int from = Math.min(selectionStart, selectionEnd);
        int to = Math.max(selectionStart, selectionEnd);
        int room = maxLength - text.length() + (to - from);
        StringBuilder valid = new StringBuilder();
        insert.codePoints().filter(class_3544::method_57175).forEach(valid::appendCodePoint);
        String cleaned = valid.toString();
        if (cleaned.length() > room) cleaned = cleaned.substring(0, Math.max(0, room));
        String changed = new StringBuilder(text).replace(from, to, cleaned).toString();
        if (!textPredicate.test(changed)) return;
        text = changed;
        method_1875(from + cleaned.length());
        method_1884(selectionStart);
        onChanged(text);
    }

    private void onChanged(String newText) {
        if (changedListener != null) changedListener.accept(newText);
    }

    private void erase(int offset) {
        if (text.isEmpty()) return;
        if (selectionEnd != selectionStart) {
            method_1867("");
            return;
        }
        // Steps by single UTF-16 chars and ignores Control, while the game steps over surrogate
        // pairs and, with Control held, erases whole words.
        int other = Math.max(0, Math.min(text.length(), selectionStart + offset));
        int from = Math.min(other, selectionStart);
        int to = Math.max(other, selectionStart);
        if (from == to) return;
        String changed = new StringBuilder(text).delete(from, to).toString();
        if (!textPredicate.test(changed)) return;
        text = changed;
        method_1875(from);
        method_1884(from);
        onChanged(text);
    }

    /** getCursor. */
    public int method_1881() {
        return selectionStart;
    }

    /** setSelectionStart: moves the caret. */
    public void method_1875(int cursor) {
        this.selectionStart = Math.max(0, Math.min(text.length(), cursor));
        updateFirstCharacterIndex();
    }

    /** setCursor(cursor, shift): moves the caret, keeping the selection's other end with shift. */
    public void method_1883(int cursor, boolean shiftKeyPressed) {
        moveCaret(cursor, shiftKeyPressed);
    }

    /** setSelectionEnd. */
    public void method_1884(int index) {
        this.selectionEnd = Math.max(0, Math.min(text.length(), index));
        updateFirstCharacterIndex();
    }

    /** setCursorToStart(shift). */
    public void method_1870(boolean shiftKeyPressed) {
        moveCaret(0, shiftKeyPressed);
    }

    /** setCursorToEnd(shift). */
    public void method_1872(boolean shiftKeyPressed) {
        moveCaret(text.length(), shiftKeyPressed);
    }

    private void moveCaret(int cursor, boolean extendSelection) {
        method_1875(cursor);
        if (!extendSelection) method_1884(selectionStart);
    }

    /** setMaxLength: cuts the text when it is longer. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged(text);
        }
    }

    /** setDrawsBackground. */
    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    /** setFocusUnlocked. */
    public void method_1856(boolean focusUnlocked) {
        this.focusUnlocked = focusUnlocked;
    }

    /** setEditableColor. */
    public void method_1868(int color) {
        this.editableColor = color;
    }

    /** setPlaceholder. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void method_25365(boolean focused) {
        if (!focusUnlocked && !focused) return;
        if (focused != method_25370()) lastSwitchFocusTime = class_156.method_658();
        super.method_25365(focused);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - method_46426() - (drawsBackground ? 4 : 0);
        // Maps the click to an index with a fixed advance per character, whereas the game measures
        // the text with its text renderer.
        int index = firstCharacterIndex + Math.max(0, offset) / class_327.ADVANCE;
        moveCaret(Math.min(text.length(), index), class_437.method_25442());
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0) return false;
        if (!(mouseX >= method_46426() && mouseY >= method_46427() && mouseX < method_46426() + field_22758
                && mouseY < method_46427() + field_22759)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22764) return false;
        if (!class_3544.method_57175(chr)) return false;
        method_1867(Character.toString(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22764) return false;
        boolean shift = class_437.method_25442();
        if (class_437.method_25439(keyCode)) {
            method_1872(false);
            method_1884(0);
            return true;
        }
        if (class_437.method_25438(keyCode)) {
            class_310.method_1551().field_1774.method_1455(method_1866());
            return true;
        }
        if (class_437.method_25437(keyCode)) {
            method_1867(class_310.method_1551().field_1774.method_1460());
            return true;
        }
        if (class_437.method_25436(keyCode)) {
            class_310.method_1551().field_1774.method_1455(method_1866());
            method_1867("");
            return true;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                erase(-1);
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                erase(1);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                // Moves one char even with Control held, where the game jumps by a word; Right
                // below does the same by one char.
                moveCaret(selectionStart - 1, shift);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                moveCaret(selectionStart + 1, shift);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                method_1870(shift);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                method_1872(shift);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private int innerWidth() {
        return drawsBackground ? field_22758 - 8 : field_22758;
    }

    private void updateFirstCharacterIndex() {
        // Counts the visible characters by a fixed advance, while the game trims the text to the
        // inner width by measured glyph widths.
        int visible = Math.max(1, innerWidth() / class_327.ADVANCE);
        firstCharacterIndex = Math.min(firstCharacterIndex, text.length());
        if (selectionStart < firstCharacterIndex) firstCharacterIndex = selectionStart;
        if (selectionStart > firstCharacterIndex + visible) firstCharacterIndex = selectionStart - visible;
        firstCharacterIndex = Math.max(0, firstCharacterIndex);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        if (drawsBackground) {
            context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1,
                    method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        }
        int color = editableColor;
        int textX = drawsBackground ? x + 4 : x;
        int textY = drawsBackground ? y + (field_22759 - 8) / 2 : y;
        int visible = Math.max(0, innerWidth() / class_327.ADVANCE);
        // Shows a fixed count of characters and places the caret and selection by that same
        // advance, not by the widths the game measures.
        String shown = text.substring(firstCharacterIndex, Math.min(text.length(), firstCharacterIndex + visible));
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_27535(textRenderer, placeholder, textX, textY, color);
        } else if (!shown.isEmpty()) {
            context.method_51433(textRenderer, shown, textX, textY, color, true);
        }
        int caretX = textX + (selectionStart - firstCharacterIndex) * class_327.ADVANCE;
        if (selectionEnd != selectionStart) {
            int from = Math.max(firstCharacterIndex, Math.min(selectionStart, selectionEnd)) - firstCharacterIndex;
            int to = Math.min(firstCharacterIndex + visible, Math.max(selectionStart, selectionEnd)) - firstCharacterIndex;
            if (to > from) {
                context.method_51739(class_1921.method_51786(), textX + from * class_327.ADVANCE - 1, textY - 1,
                        textX + to * class_327.ADVANCE - 1, textY + 10, 0xFF0000FF);
            }
        }
        boolean caretOn = method_25370() && (class_156.method_658() - lastSwitchFocusTime) / 300L % 2L == 0L;
        if (caretOn) {
            if (selectionStart < text.length()) {
                context.method_25294(caretX - 1, textY - 1, caretX, textY + 10, 0xFFD0D0D0);
            } else {
                context.method_51433(textRenderer, "_", caretX, textY, color, true);
            }
        }
    }
}
