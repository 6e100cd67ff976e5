// Stand-in for Minecraft's MultiplayerServerListWidget (intermediary class_4267): the rows of saved servers on the
// multiplayer screen (name over address); a click selects a row.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * Rows are clipped to the widget's box and never scroll in this stub, unlike Minecraft's list,
 * which scrolls; rows below the box cannot be clicked.
 */
public class class_4267 implements class_364, class_4068, class_6379 {
    private final class_310 client;
    private final int width;
    private final int height;
    private final int y;
    private final int itemHeight;
    private final List<class_642> servers = new ArrayList<>();
    @Nullable
    private class_642 selected;
    private boolean focused;

    public class_4267(class_500 screen, class_310 client, int width, int height, int y, int itemHeight) {
        this.client = client;
        this.width = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    /** setServers. */
    public void method_20125(class_641 serverList) {
        servers.clear();
        servers.addAll(serverList.field_3749);
        if (!servers.contains(selected)) selected = null;
    }

    /** The selected server (stand-in helper for the screen). */
    @Nullable
    class_642 selected() {
        return selected;
    }

    private int rowLeft() {
        return width / 2 - 110;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = client.field_1772;
        context.method_44379(0, y, width, y + height);
        for (int i = 0; i < servers.size(); i++) {
            class_642 server = servers.get(i);
            int top = y + 4 + i * itemHeight;
            if (server == selected) {
                context.method_49601(rowLeft() - 2, top - 2, 224, itemHeight, 0xFFFFFFFF);
            }
            context.method_51433(font, server.field_3752, rowLeft() + 35, top + 1, 0xFFFFFF, false);
            context.method_51433(font, server.field_3761, rowLeft() + 35, top + 12, 0x808080, false);
        }
        context.method_44380();
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseY >= y && mouseY < y + height && mouseX >= rowLeft() - 2 && mouseX < rowLeft() + 222;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!method_25405(mouseX, mouseY)) return false;
        int index = (int) ((mouseY - y - 4) / itemHeight);
        if (index < 0 || index >= servers.size()) return false;
        selected = servers.get(index);
        return true;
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
        return focused ? class_6379.class_6380.field_33786 : class_6379.class_6380.field_33784;
    }

    /**
     * This stub adds no narration, while Minecraft's list narrates the selected entry.
     */
    @Override
    public void method_37020(class_6382 builder) {
    }
}
