// Stand-in for Minecraft's EditBox (intermediary class_7530): the text model of a multi-line edit box. It keeps
// the text, cursor and selection, wraps the text into lines at its width with the font's fixed advance (breaking
// after the last space that fits, and at newlines) and handles the editing keys.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.lwjgl.glfw.GLFW;

public class class_7530 {
    private final class_327 textRenderer;
    private final int width;
    private final List<class_7531> lines = new ArrayList<>();
    private String text = "";
    private int cursor;
    private int selectionEnd;
    private boolean selecting;
    private int maxLength = Integer.MAX_VALUE;
    private Consumer<String> changeListener = text -> { };

    public class_7530(class_327 textRenderer, int width) {
        this.textRenderer = textRenderer;
        this.width = width;
        rewrap();
    }

    /** setMaxLength. */
    public void method_44411(int maxLength) {
        // A negative limit becomes 0 in this stub, while the game's edit box throws an
        // IllegalArgumentException.
        this.maxLength = Math.max(0, maxLength);
    }

    /** setChangeListener. */
    public void method_44415(Consumer<String> listener) {
        this.changeListener = listener;
    }

    /** setText. */
    public void method_44414(String newText) {
        text = newText.length() > maxLength ? newText.substring(0, maxLength) : newText;
        cursor = text.length();
        selectionEnd = cursor;
        changed();
    }

    /** getText. */
    public String method_44421() {
        return text;
    }

    /** replaceSelection: the typed or pasted text replaces the selection, as much as fits. */
    public void method_44420(String insert) {
        if (insert.isEmpty() && cursor == selectionEnd) return;
        StringBuilder valid = new StringBuilder();
        insert.codePoints().filter(c -> c == '\n' || class_3544.method_57175(c)).forEach(valid::appendCodePoint);
        int from = Math.min(cursor, selectionEnd);
        int to = Math.max(cursor, selectionEnd);
        int room = maxLength - text.length() + (to - from);
        String cleaned = valid.length() > room ? valid.substring(0, Math.max(0, room)) : valid.toString();
        text = new StringBuilder(text).replace(from, to, cleaned).toString();
        cursor = from + cleaned.length();
        selectionEnd = cursor;
        changed();
    }

    private void changed() {
        rewrap();
        changeListener.accept(text);
    }

    /** getCursor. */
    public int method_44424() {
        return cursor;
    }

    /** setSelecting. */
    public void method_44417(boolean selecting) {
        this.selecting = selecting;
    }

    /** getSelection. */
    public class_7531 method_44427() {
        return new class_7531(Math.min(cursor, selectionEnd), Math.max(cursor, selectionEnd));
    }

    /** getLineCount. */
    public int method_44430() {
        return lines.size();
    }

    /** getLine. */
    public class_7531 method_44422(int index) {
        return lines.get(Math.max(0, Math.min(index, lines.size() - 1)));
    }

    /** getCurrentLineIndex: the line holding the cursor, or -1. */
    public int method_44432() {
        for (int i = 0; i < lines.size(); i++) {
            class_7531 line = lines.get(i);
            if (cursor >= line.comp_862() && cursor <= line.comp_863()) return i;
        }
        return -1;
    }

    /** moveCursor(movement, amount). */
    public void method_44412(class_7533 movement, int amount) {
        cursor = switch (movement) {
            case field_39535 -> amount;
            case field_39536 -> cursor + amount;
            case field_39537 -> text.length() + amount;
        };
        cursor = Math.max(0, Math.min(text.length(), cursor));
        if (!selecting) selectionEnd = cursor;
    }

    /** moveCursor(x, y): to the character nearest a point in the box (lines 9 px apart). */
    public void method_44410(double x, double y) {
        int lineIndex = Math.max(0, Math.min(lines.size() - 1, (int) Math.floor(y / textRenderer.field_2000)));
        class_7531 line = lines.get(lineIndex);
        int column = (int) Math.round(x / class_327.ADVANCE);
        method_44412(class_7533.field_39535, Math.max(line.comp_862(), Math.min(line.comp_863(), line.comp_862() + column)));
    }

    private void moveLine(int offset) {
        int current = Math.max(0, method_44432());
        int column = cursor - lines.get(current).comp_862();
        int target = Math.max(0, Math.min(lines.size() - 1, current + offset));
        class_7531 line = lines.get(target);
        method_44412(class_7533.field_39535, Math.min(line.comp_863(), line.comp_862() + column));
    }

    /** handleSpecialKey: the editing and movement keys; false for any other key. */
    public boolean method_44428(int keyCode) {
        selecting = class_437.method_25442();
        class_310 client = class_310.method_1551();
        if (class_437.method_25439(keyCode)) {
            cursor = text.length();
            selectionEnd = 0;
            return true;
        }
        if (class_437.method_25438(keyCode)) {
            client.field_1774.method_1455(text.substring(method_44427().comp_862(), method_44427().comp_863()));
            return true;
        }
        if (class_437.method_25437(keyCode)) {
            method_44420(client.field_1774.method_1460());
            return true;
        }
        if (class_437.method_25436(keyCode)) {
            client.field_1774.method_1455(text.substring(method_44427().comp_862(), method_44427().comp_863()));
            method_44420("");
            return true;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                method_44420("\n");
                return true;
            }
            // Backspace, Delete, Left and Right ignore Control in this stub and always act on one
            // character, while the game's edit box deletes or moves by whole words when Control is
            // held.
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor == selectionEnd && cursor > 0) selectionEnd = cursor - 1;
                method_44420("");
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor == selectionEnd && cursor < text.length()) selectionEnd = cursor + 1;
                method_44420("");
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                method_44412(class_7533.field_39536, 1);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                method_44412(class_7533.field_39536, -1);
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                moveLine(1);
                return true;
            }
            case GLFW.GLFW_KEY_UP -> {
                moveLine(-1);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                int line = Math.max(0, method_44432());
                method_44412(class_7533.field_39535, class_437.method_25441() ? 0 : lines.get(line).comp_862());
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                int line = Math.max(0, method_44432());
                method_44412(class_7533.field_39535,
                        class_437.method_25441() ? text.length() : lines.get(line).comp_863());
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private void rewrap() {
        lines.clear();
        int perLine = Math.max(1, width / class_327.ADVANCE);
        int start = 0;
        while (true) {
            int newline = text.indexOf('\n', start);
            int paragraphEnd = newline < 0 ? text.length() : newline;
            while (paragraphEnd - start > perLine) {
                int limit = start + perLine;
                int space = text.lastIndexOf(' ', limit);
                if (space > start) {
                    lines.add(new class_7531(start, space));
                    start = space + 1;
                } else {
                    lines.add(new class_7531(start, limit));
                    start = limit;
                }
            }
            lines.add(new class_7531(start, paragraphEnd));
            if (newline < 0) break;
            start = newline + 1;
        }
    }

    /** EditBox.Substring: a range of the text. */
    public record class_7531(int comp_862, int comp_863) {
    }
}
