/*
 * Draws one inventory tab on the right edge of a container screen and hands left clicks to its
 * InventoryTab. The position comes from the screen's left, top and image width through
 * ContainerScreenAccessor. It is computed in the constructor and again on every renderTab, so the
 * tab follows the screen's current values. Tabs stack downward by index. The texture holds two
 * frames, and the method_25405 test on the mouse picks which one is drawn.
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

/**
 * A single inventory tab drawn along the side of a container screen.
 */
public class TabWidget extends WidgetBase<class_465<?>> {

    public static final int TAB_WIDTH = 23;
    public static final int TAB_HEIGHT = 22;
    /**
     * TAB_SPACING is 2 more than TAB_HEIGHT, so consecutive tabs have a 2-pixel gap.
     */
    public static final int TAB_SPACING = 24;
    /**
     * Used twice: it pulls the tab 3 pixels back over the screen's image, and it offsets the icon
     * 3 pixels from the tab's top-left corner.
     */
    public static final int TAB_INSET = 3;

    private static final class_2960 TAB_TEXTURE =
            class_2960.method_60655("apexintegration", "textures/gui/inventory/tab.png");
    /**
     * The sheet is 23x44: two 22-pixel frames stacked vertically.
     */
    private static final int TEX_HEIGHT = TAB_HEIGHT * 2;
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
        // For example, leftPos 100 and imageWidth 176 give x = 273.
        int x = accessor.getLeftPos() + accessor.getImageWidth() - TAB_INSET;
        // For example, index 2 with topPos 50 gives y = 98.
        int y = accessor.getTopPos() + index * TAB_SPACING;
        pos = new Point(x, y);
    }

    public void renderTab(class_332 gfx, int mouseX, int mouseY) {
        updatePos();

        // V 22 draws the lower frame while method_25405 holds for the mouse, otherwise V 0 draws
        // the upper frame.
        float v = method_25405(mouseX, mouseY) ? TAB_HEIGHT : 0;
        gfx.method_25290(TAB_TEXTURE, pos.x(), pos.y(), 0, v,
                TAB_WIDTH, TAB_HEIGHT, TAB_WIDTH, TEX_HEIGHT);

        int iconX = pos.x() + TAB_INSET;
        int iconY = pos.y() + TAB_INSET;
        // Prefer the item icon; otherwise draw the tab's icon texture
        class_1799 iconStack = tab.getIconStack();
        if (iconStack != null) {
            gfx.method_51427(iconStack, iconX, iconY);
        } else {
            gfx.method_25290(tab.getIcon(), iconX, iconY, 0, 0,
                    ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        }
    }

    @Override
    public void renderTooltip(class_332 gfx, int mouseX, int mouseY) {
        if (method_25405(mouseX, mouseY)) {
            gfx.method_51437(class_310.method_1551().field_1772, tab.getTooltip(), Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Only button 0 inside the tab counts: it plays the sound, calls onClick with the owning
     * screen and returns true. Every other case returns false.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && method_25405(mouseX, mouseY)) {
            class_310 mc = class_310.method_1551();
            mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
            tab.onClick(screen);
            return true;
        }
        return false;
    }
}
