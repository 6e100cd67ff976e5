// Stand-in for Minecraft's ChatHud (intermediary class_338): the chat messages and their wrapped lines (newest
// first), drawn at the bottom left of the HUD: recent lines while playing, up to 20 while the chat screen is open.
// Lines are 9 px apart upwards from 40 px above the bottom; text starts 4 px in and wraps at 320 px.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class class_338 {
    private static final int WIDTH = 320;
    private static final int BOTTOM_MARGIN = 40;
    private static final int LINE_HEIGHT = 9;
    private static final int SHOWN_TICKS = 200;

    private final class_310 client;
    private final List<class_303> messages = new ArrayList<>();
    /** visibleMessages. */
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();

    public class_338(class_310 client) {
        this.client = client;
    }

    /** addMessage. */
    public void method_1812(class_2561 message) {
        int tick = client.field_1705.method_1738();
        messages.add(0, new class_303(tick, message, null));
        List<class_5481> lines = client.field_1772.method_1728(message, WIDTH - 8);
        if (lines.isEmpty()) lines = List.of(class_5481.field_26385);
        for (int i = 0; i < lines.size(); i++) {
            field_2064.add(0, new class_303.class_7590(tick, lines.get(i), null, i == lines.size() - 1));
        }
        while (messages.size() > 100) messages.remove(messages.size() - 1);
        while (field_2064.size() > 100) field_2064.remove(field_2064.size() - 1);
    }

    private boolean isChatFocused() {
        return client.field_1755 instanceof class_408;
    }

    private int visibleLineCount() {
        return isChatFocused() ? 20 : 10;
    }

    /** render(context, currentTick, mouseX, mouseY, focused). */
    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        int bottom = context.method_51443() - BOTTOM_MARGIN;
        int shown = Math.min(field_2064.size(), focused ? 20 : 10);
        for (int i = 0; i < shown; i++) {
            class_303.class_7590 line = field_2064.get(i);
            if (!focused && currentTick - line.comp_895() >= SHOWN_TICKS) continue;
            int y = bottom - (i + 1) * LINE_HEIGHT;
            context.method_25294(0, y, WIDTH, y + LINE_HEIGHT, 0x80000000);
            context.method_35720(client.field_1772, line.comp_896(), 4, y + 1, 0xFFFFFF);
        }
    }

    @Nullable
    private class_303.class_7590 lineAt(double mouseY) {
        if (!isChatFocused()) return null;
        int bottom = client.method_22683().method_4502() - BOTTOM_MARGIN;
        double fromBottom = (bottom - mouseY) / LINE_HEIGHT;
        if (fromBottom < 0) return null;
        int index = (int) Math.floor(fromBottom);
        return index < Math.min(field_2064.size(), visibleLineCount()) ? field_2064.get(index) : null;
    }

    /** getTextStyleAt: the style of the character under the point, while the chat screen is open. */
    @Nullable
    public class_2583 method_1816(double mouseX, double mouseY) {
        class_303.class_7590 line = lineAt(mouseY);
        if (line == null || mouseX < 4 || mouseX >= WIDTH) return null;
        int column = (int) ((mouseX - 4) / class_327.ADVANCE);
        class_2583[] found = {null};
        int[] position = {0};
        line.comp_896().accept((index, style, codePoint) -> {
            if (position[0]++ == column) {
                found[0] = style;
                return false;
            }
            return true;
        });
        return found[0];
    }

    /** getIndicatorAt: the tag of the line under the point when the point is left of its text. */
    @Nullable
    public class_7591 method_44723(double mouseX, double mouseY) {
        class_303.class_7590 line = lineAt(mouseY);
        return line != null && mouseX >= 0 && mouseX < 4 ? line.comp_897() : null;
    }
}
