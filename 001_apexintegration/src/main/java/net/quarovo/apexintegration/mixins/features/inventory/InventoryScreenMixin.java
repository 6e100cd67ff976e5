/*
 * Adds tab widgets to class_490. At the end of method_25426 it rebuilds the tab list from
 * InventoryTab.values(), skips tabs that are not available, and registers each widget through
 * method_37063. The same list is drawn at the start of method_2389, and its tooltips are drawn at
 * the end of method_25394. No tabs exist when NetworkState reports offline or showInventoryTabs is
 * off.
 */
package net.quarovo.apexintegration.mixins.features.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_485;
import net.minecraft.class_490;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.inventory.InventoryTab;
import net.quarovo.apexintegration.modules.inventory.TabWidget;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_490.class)
public abstract class InventoryScreenMixin extends class_485<class_1723> {

    @Unique
    private final List<TabWidget> apexintegration$tabs = new ArrayList<>();

    public InventoryScreenMixin(class_1723 menu, class_1661 inventory, class_2561 component) {
        super(menu, inventory, component);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void apexintegration$addTabs(CallbackInfo ci) {
        // Clearing first stops repeated method_25426 calls on one screen from stacking duplicate
        // tabs. When the early return fires, the list stays empty and both render hooks draw
        // nothing.
        apexintegration$tabs.clear();
        if (!NetworkState.isOnline() || !UserOptions.getContainerMenus().showInventoryTabs()) return;

        // index counts only available tabs, so positions stay contiguous: if the first of three
        // tabs is unavailable, the other two get 0 and 1.
        int index = 0;
        for (InventoryTab tab : InventoryTab.values()) {
            if (!tab.isAvailable()) continue;
            TabWidget widget = new TabWidget(this, tab, index++);
            apexintegration$tabs.add(widget);
            method_37063(widget);
        }
    }

    @Inject(method = "method_2389", at = @At("HEAD"))
    private void apexintegration$renderTabs(class_332 guiGraphics, float partialTick, int mouseX, int mouseY,
                                            CallbackInfo ci) {
        for (TabWidget tab : apexintegration$tabs) {
            tab.renderTab(guiGraphics, mouseX, mouseY);
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void apexintegration$renderTabTooltips(class_332 guiGraphics, int mouseX, int mouseY, float partialTick,
                                                   CallbackInfo ci) {
        for (TabWidget tab : apexintegration$tabs) {
            tab.renderTooltip(guiGraphics, mouseX, mouseY);
        }
    }
}
