/*
 * Hooks into the world map's right-click menu so MapMenu can add its own entries. Shadowed fields
 * give the mixin the map's current tile selection and the dimension and block coordinates where
 * the menu was opened.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import java.util.ArrayList;

import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.quarovo.apexintegration.modules.claims.map.MapMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.map.gui.GuiMap;
import xaero.map.gui.MapTileSelection;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

@Mixin(value = GuiMap.class, remap = false)
public abstract class GuiMapMixin {
	@Shadow
	private MapTileSelection mapTileSelection;
	@Shadow
	private class_5321<class_1937> rightClickDim;
	@Shadow
	private int rightClickX;
	@Shadow
	private int rightClickZ;
	
	/**
	 * Runs at RETURN, so MapMenu receives the list the original method built and adds to it in
	 * place. Options it appends show up in the menu alongside the built-in ones.
	 */
	@Inject(method = "getRightClickOptions", at = @At("RETURN"))
	private void apexintegration$claimOption(CallbackInfoReturnable<ArrayList<RightClickOption>> cir) {
		MapMenu.addOptions((GuiMap) (Object) this, cir.getReturnValue(), rightClickDim, mapTileSelection, rightClickX, rightClickZ);
	}
}
