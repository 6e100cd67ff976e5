/*
 * Adds the claim and outbreak highlighters to the world map's highlighter registry.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import net.quarovo.apexintegration.modules.claims.map.WorldMapClaimHighlighter;
import net.quarovo.apexintegration.modules.outbreaks.WorldMapOutbreakHighlighter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.highlight.HighlighterRegistry;

@Mixin(value = HighlighterRegistry.class, remap = false)
public abstract class WorldMapHighlighterRegistryMixin {

	/**
	 * Runs at HEAD of end, so both highlighters are registered before the original end method
	 * executes. This is the world map counterpart of the minimap registry mixin and uses the same
	 * pair of highlighter kinds.
	 */
	@Inject(method = "end", at = @At("HEAD"))
	private void apexintegration$registerClaims(CallbackInfo ci) {
		((HighlighterRegistry) (Object) this).register(new WorldMapClaimHighlighter());
		((HighlighterRegistry) (Object) this).register(new WorldMapOutbreakHighlighter());
	}
}
