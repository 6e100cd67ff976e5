/*
 * Gives other code read access to GuiMap's private mapTileSelection and rightClickMenu fields.
 * remap = false because the target belongs to the world map mod.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import xaero.map.gui.GuiMap;
import xaero.map.gui.MapTileSelection;
import xaero.map.gui.dropdown.rightclick.GuiRightClickMenu;

@Mixin(value = GuiMap.class, remap = false)
public interface GuiMapAccessor {
    @Accessor("mapTileSelection")
    MapTileSelection apexintegration$getMapTileSelection();

    @Accessor("rightClickMenu")
    GuiRightClickMenu apexintegration$getRightClickMenu();
}
