// Stand-in for Minecraft's ChatScreen (intermediary class_408): the chat input line at the bottom of the screen with
// command suggestions. Enter sends the line through the connection (a command when it starts with "/", else a chat
// message) and closes the screen; clicks on chat text run its click event.
package net.minecraft;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    /** chatField. */
    protected class_342 field_2382;
    /** chatInputSuggestor. */
    class_4717 field_21616;
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12,
                class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1858(false);
        field_2382.method_1852(originalChatText);
        field_2382.method_1863(text -> onChatFieldUpdate());
        method_25429(field_2382);
        field_21616 = new class_4717(field_22787, this, field_2382, field_22793, false, false, 1, 10, true, 0xD0000000);
        field_21616.method_23934();
        method_25395(field_2382);
    }

    private void onChatFieldUpdate() {
        field_21616.method_23934();
        if (field_2382.method_1882().startsWith("/")) field_21616.showSuggestions();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (field_21616.keyPressed(keyCode)) return true;
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            method_44056(field_2382.method_1882(), true);
            if (field_22787.field_1755 == this) field_22787.method_1507(null);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_21616.mouseClicked(mouseX, mouseY, button)) return true;
        if (button == 0) {
            class_2583 style = method_44052(mouseX, mouseY);
            if (style != null && method_25430(style)) {
                return true;
            }
        }
        return field_2382.method_25402(mouseX, mouseY, button) || super.method_25402(mouseX, mouseY, button);
    }

    /** getTextStyleAt: the style of the chat text under the point. */
    @Nullable
    private class_2583 method_44052(double x, double y) {
        return field_22787.field_1705.method_1743().method_1816(x, y);
    }

    /** insertText: the text replaces the field's text or is typed into it. */
    @Override
    protected void insertText(String text, boolean override) {
        if (override) {
            field_2382.method_1852(text);
        } else {
            field_2382.method_1867(text);
        }
    }

    /** sendMessage: a command without its "/", else a chat message; blank lines are not sent. */
    public void method_44056(String chatText, boolean addToHistory) {
        String message = chatText.strip();
        if (message.isEmpty()) return;
        class_634 connection = field_22787.method_1562();
        if (connection == null) return;
        if (message.startsWith("/")) {
            connection.method_45730(message.substring(1));
        } else {
            connection.method_45729(message);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2,
                field_22787.field_1690.method_19345(0.5F));
        field_2382.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        field_21616.method_23923(context, mouseX, mouseY);
    }
}
