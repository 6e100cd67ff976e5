// Stand-in for Cobblemon's FilterWidget: the PC screen's search field; its text becomes the screen's search.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.pc.search.Search;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;

public class FilterWidget extends class_342 {
    private final PCGUI pcGui;

    public FilterWidget(PCGUI pcGui, int x, int y, int width, int height) {
        super(class_310.method_1551().field_1772, x, y, width, height, class_2561.method_43471("cobblemon.ui.pc.search"));
        this.pcGui = pcGui;
    }

    @Override
    public void method_1852(String text) {
        super.method_1852(text);
        updateSearch();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        boolean typed = super.method_25400(chr, modifiers);
        updateSearch();
        return typed;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        boolean handled = super.method_25404(keyCode, scanCode, modifiers);
        updateSearch();
        return handled;
    }

    private void updateSearch() {
        if (pcGui != null) pcGui.setSearch(Search.Companion.of(method_1882()));
    }
}
