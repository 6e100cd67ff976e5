// Stand-in for Cobblemon's BoxNameWidget: shows the name of the box on show above the grid ("Box N" when it has
// none); while focused it is a text field.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.client.storage.ClientBox;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5250;

public class BoxNameWidget extends class_342 {
    private final PCGUI pcGui;
    private final StorageWidget storageWidget;

    public BoxNameWidget(PCGUI pcGui, StorageWidget storageWidget, int x, int y, int width, int height) {
        super(class_310.method_1551().field_1772, x, y, width, height, class_2561.method_43473());
        this.pcGui = pcGui;
        this.storageWidget = storageWidget;
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float partialTicks) {
        // Text typed while the field is focused is never sent anywhere in this stub, unlike
        // Cobblemon, which renames the box when editing ends.
        if (method_25370()) {
            super.method_48579(context, mouseX, mouseY, partialTicks);
            return;
        }
        List<ClientBox> boxes = pcGui.getPc().getBoxes();
        int box = storageWidget.getBox();
        class_2561 name = box < boxes.size() ? boxes.get(box).getName() : null;
        class_5250 label = name != null ? name.method_27661()
                : class_2561.method_43469("cobblemon.ui.pc.box.title", box + 1);
        context.method_27534(class_310.method_1551().field_1772, label, method_46426() + method_25368() / 2,
                method_46427() + (method_25364() - 8) / 2, 0xFFFFFFFF);
    }
}
