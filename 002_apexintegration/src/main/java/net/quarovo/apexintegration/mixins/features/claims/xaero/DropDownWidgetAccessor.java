/*
 * Exposes private members of the map library's DropDownWidget: three invokers (hovered option
 * lookup, option limit for a height, scrolling by a direction) and an accessor for the openingUp
 * flag. remap = false because the target is not a Minecraft class.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

import xaero.lib.client.gui.widget.dropdown.DropDownWidget;

@SuppressWarnings("rawtypes")
@Mixin(value = DropDownWidget.class, remap = false)
public interface DropDownWidgetAccessor {
    @Invoker("getHoveredId")
    int apexintegration$getHoveredId(int mouseX, int mouseY, boolean nested, int maxHeight);

    @Invoker("optionLimit")
    int apexintegration$optionLimit(int height);

    @Invoker("scrolling")
    boolean apexintegration$scrolling(int dir);

    @Accessor("openingUp")
    boolean apexintegration$isOpeningUp();
}
