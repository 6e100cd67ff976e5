// Stand-in for Minecraft's ChatInputSuggestor (intermediary class_4717): command suggestions for a text field.
// When the text is a command ("/..."), it asks the connection's command tree (Brigadier) for completions of the
// text before the cursor; in plain chat, for the tab-list names matching the word being typed. It shows them in a
// window (class_464) above the field (a command's at once, plain chat's on Tab); Tab or a click completes.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class class_4717 {
    private static final class_2172 SOURCE = new class_2172() { };

    final class_310 client;
    final class_342 textField;
    final class_327 textRenderer;
    private final boolean slashOptional;
    private final int maxSuggestionSize;
    /** messages: command usage lines shown when no window is open. */
    private final List<class_5481> field_21607 = new ArrayList<>();
    /** window. */
    @Nullable
    private class_464 field_21612;
    @Nullable
    private CompletableFuture<Suggestions> pendingSuggestions;
    private boolean completingSuggestion;

    public class_4717(class_310 client, class_437 owner, class_342 textField, class_327 textRenderer,
                      boolean slashOptional, boolean suggestingWhenEmpty, int inWindowIndexOffset,
                      int maxSuggestionSize, boolean chatScreenSized, int color) {
        this.client = client;
        this.textField = textField;
        this.textRenderer = textRenderer;
        this.slashOptional = slashOptional;
        this.maxSuggestionSize = maxSuggestionSize;
    }

    /** getStartOfCurrentWord: index after the last space, 0 when there is none. */
    private static int method_23930(String input) {
        int space = input.lastIndexOf(' ');
        return space < 0 ? 0 : space + 1;
    }

    /**
     * refresh: asks for completions of the command before the cursor, or in plain chat for the tab-list names that
     * match the word being typed (the window closes until they are shown).
     */
    public void method_23934() {
        if (completingSuggestion) return;
        field_21612 = null;
        field_21607.clear();
        pendingSuggestions = null;
        String text = textField.method_1882();
        boolean command = text.startsWith("/");
        class_634 connection = client.method_1562();
        if (connection == null) return;
        if (!command && !slashOptional) {
            String beforeCursor = text.substring(0, textField.method_1881());
            List<String> names = new ArrayList<>();
            for (class_640 entry : connection.method_2880()) names.add(entry.method_2966().getName());
            pendingSuggestions = class_2172.method_9265(names, new SuggestionsBuilder(beforeCursor, method_23930(beforeCursor)));
            return;
        }
        String typed = text.substring(command ? 1 : 0, textField.method_1881());
        CommandDispatcher<class_2172> dispatcher = connection.method_2886();
        try {
            ParseResults<class_2172> parse = dispatcher.parse(typed, SOURCE);
            pendingSuggestions = dispatcher.getCompletionSuggestions(parse);
        } catch (RuntimeException e) {
            pendingSuggestions = null;
        }
    }

    /** Opens the window with the completions found, if any (Tab, or right after typing a command). */
    public void showSuggestions() {
        if (pendingSuggestions == null || !pendingSuggestions.isDone()) return;
        Suggestions suggestions = pendingSuggestions.getNow(null);
        if (suggestions == null || suggestions.isEmpty()) return;
        int offset = textField.method_1882().startsWith("/") ? 1 : 0;
        int x = textField.method_46426() + (suggestions.getRange().getStart() + offset) * class_327.ADVANCE;
        field_21612 = new class_464(this, x, textField.method_46427() - 3,
                new ArrayList<>(suggestions.getList()), offset);
    }

    /** Stand-in helper for the owning screen: keys the window or Tab use; true when used. */
    public boolean keyPressed(int keyCode) {
        if (field_21612 != null) return field_21612.keyPressed(keyCode);
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            showSuggestions();
            return field_21612 != null;
        }
        return false;
    }

    /** Stand-in helper for the owning screen: a click on a shown suggestion completes it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return field_21612 != null && field_21612.mouseClicked((int) mouseX, (int) mouseY);
    }

    /** render: the suggestion window, or the usage lines above the field. */
    public void method_23923(class_332 context, int mouseX, int mouseY) {
        if (field_21612 != null) {
            field_21612.render(context, mouseX, mouseY);
            return;
        }
        int y = textField.method_46427() - 3 - field_21607.size() * 12;
        for (class_5481 line : field_21607) {
            context.method_25294(textField.method_46426() - 1, y, textField.method_46426() + textRenderer.method_30880(line) + 1,
                    y + 12, 0xD0000000);
            context.method_35720(textRenderer, line, textField.method_46426(), y + 2, 0xFFFFFF);
            y += 12;
        }
    }

    void apply(String newText, int cursor) {
        completingSuggestion = true;
        textField.method_1852(newText);
        textField.method_1875(cursor);
        textField.method_1884(cursor);
        completingSuggestion = false;
    }

    int maxSuggestionSize() {
        return maxSuggestionSize;
    }

    /** ChatInputSuggestor.SuggestionWindow: the list of completions, one selected. */
    public static class class_464 {
        /** The suggestor that owns this window. */
        final class_4717 field_21615;
        /** suggestions. */
        private final List<Suggestion> field_25709;
        /** selection. */
        private int field_2766;
        private final int x;
        private final int bottom;
        private final int width;
        private final int commandOffset;
        private int inWindowIndex;

        class_464(class_4717 owner, int x, int bottom, List<Suggestion> suggestions, int commandOffset) {
            this.field_21615 = owner;
            this.field_25709 = suggestions;
            this.commandOffset = commandOffset;
            int widest = 0;
            for (Suggestion suggestion : suggestions) {
                widest = Math.max(widest, owner.textRenderer.method_1727(suggestion.getText()));
            }
            this.width = widest + 2;
            this.x = x;
            this.bottom = bottom;
        }

        private int shownCount() {
            return Math.min(field_25709.size(), field_21615.maxSuggestionSize());
        }

        void render(class_332 context, int mouseX, int mouseY) {
            int count = shownCount();
            int top = bottom - count * 12;
            context.method_25294(x - 1, top, x + width, bottom, 0xD0000000);
            for (int i = 0; i < count; i++) {
                Suggestion suggestion = field_25709.get(inWindowIndex + i);
                int y = top + i * 12;
                boolean selected = inWindowIndex + i == field_2766;
                context.method_25303(field_21615.textRenderer, suggestion.getText(), x, y + 2,
                        selected ? 0xFFFFFF00 : 0xFFAAAAAA);
            }
        }

        boolean mouseClicked(int mouseX, int mouseY) {
            int count = shownCount();
            int top = bottom - count * 12;
            if (mouseX < x - 1 || mouseX >= x + width || mouseY < top || mouseY >= bottom) return false;
            method_2374(inWindowIndex + (mouseY - top) / 12);
            method_2375();
            return true;
        }

        boolean keyPressed(int keyCode) {
            switch (keyCode) {
                case GLFW.GLFW_KEY_UP -> scroll(-1);
                case GLFW.GLFW_KEY_DOWN -> scroll(1);
                case GLFW.GLFW_KEY_TAB -> {
                    method_2375();
                }
                case GLFW.GLFW_KEY_ESCAPE -> field_21615.field_21612 = null;
                default -> {
                    return false;
                }
            }
            return true;
        }

        private void scroll(int offset) {
            method_2374(Math.floorMod(field_2766 + offset, field_25709.size()));
        }

        /** select: keeps the selected row inside the shown rows. */
        public void method_2374(int index) {
            field_2766 = Math.max(0, Math.min(field_25709.size() - 1, index));
            int count = shownCount();
            if (field_2766 < inWindowIndex) inWindowIndex = field_2766;
            if (field_2766 >= inWindowIndex + count) inWindowIndex = field_2766 - count + 1;
        }

        /** complete: puts the selected suggestion into the field, the cursor after it. */
        public void method_2375() {
            Suggestion suggestion = field_25709.get(field_2766);
            String text = field_21615.textField.method_1882();
            String command = text.substring(commandOffset);
            String applied = text.substring(0, commandOffset) + suggestion.apply(command);
            int cursor = commandOffset + suggestion.getRange().getStart() + suggestion.getText().length();
            field_21615.apply(applied, cursor);
        }
    }
}
