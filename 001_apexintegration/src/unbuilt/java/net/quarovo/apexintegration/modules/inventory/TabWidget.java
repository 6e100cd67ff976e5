/*
 * Draws one clickable inventory tab along the right edge of a container screen. Tabs are stacked
 * downward by index. Each render recomputes the position from the screen's accessor, so the tab
 * follows the container. The background is taken from a two-row texture, with the lower row for
 * hover. The icon is an item stack, or the tab's texture when there is no stack. Hovering shows
 * the tab's tooltip, and a left click queues a sound and passes the screen to
 * InventoryTab.onClick.
 */
package net.quarovo.apexintegration.modules.inventory;

import java.util.Optional;

import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.quarovo.apexintegration.mixins.accessors.ContainerScreenAccessor;

public class TabWidget extends WidgetBase<class_465<?>> {

    public static final int TAB_WIDTH = 23;
    public static final int TAB_HEIGHT = 22;
    /**
     * The spacing is two pixels more than TAB_HEIGHT, which leaves a gap between stacked tabs.
     */
    public static final int TAB_SPACING = 24;
    public static final int TAB_INSET = 3;

    private static final class_2960 TAB_TEXTURE = class_2960.method_60655("apexintegration",
            "textures/gui/inventory/tab.png");
    /**
     * Two 22-pixel rows: the normal background on top and the hovered one below.
     */
    private static final int TEX_HEIGHT = 44;
    private static final int ICON_SIZE = 16;

    private final InventoryTab tab;
    private final int index;

    public TabWidget(class_465<?> screen, InventoryTab tab, int index) {
        super(screen, new Point(0, 0), TAB_WIDTH, TAB_HEIGHT);
        this.tab = tab;
        this.index = index;
        updatePos();
    }

    public InventoryTab getTab() {
        return tab;
    }

    private void updatePos() {
        ContainerScreenAccessor accessor = (ContainerScreenAccessor) screen;
        // Overlaps the container edge by TAB_INSET; leftPos 100 and imageWidth 176 give x = 273.
        int x = accessor.getLeftPos() + accessor.getImageWidth() - TAB_INSET;
        // Index 2 sits at topPos + 48.
        int y = accessor.getTopPos() + index * TAB_SPACING;
        this.pos = new Point(x, y);
    }

    public void renderTab(class_332 guiGraphics, int mouseX, int mouseY) {
        // Refreshed each frame, so the position set in the constructor never goes stale.
        updatePos();
        float vOffset = method_25405(mouseX, mouseY) ? TAB_HEIGHT : 0.0f;
        guiGraphics.method_25290(TAB_TEXTURE, pos.x(), pos.y(), 0.0f, vOffset, TAB_WIDTH, TAB_HEIGHT, TAB_WIDTH, TEX_HEIGHT);

        // Centres the 16-pixel icon: (23-16)/2 = 3 and (22-16)/2 = 3.
        int iconX = pos.x() + (TAB_WIDTH - ICON_SIZE) / 2;
        int iconY = pos.y() + (TAB_HEIGHT - ICON_SIZE) / 2;
        class_1799 iconStack = tab.getIconStack();
        if (iconStack != null) {
            guiGraphics.method_51427(iconStack, iconX, iconY);
        } else {
            guiGraphics.method_25290(tab.getIcon(), iconX, iconY, 0.0f, 0.0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        }
    }

    @Override
    public void renderTooltip(class_332 guiGraphics, int mouseX, int mouseY) {
        if (method_25405(mouseX, mouseY)) {
            guiGraphics.method_51437(class_310.method_1551().field_1772, tab.getTooltip(), Optional.empty(), mouseX,
                    mouseY);
        }
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 inside the tab is handled; returning true consumes the click.
        if (button == 0 && method_25405(mouseX, mouseY)) {
            class_310.method_1551().method_1483()
                    .method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
            tab.onClick(screen);
            return true;
        }
        return false;
    }
}
