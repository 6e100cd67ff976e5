/*
 * Adds the claim and outbreak highlighters to the minimap's highlighter registry.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import net.quarovo.apexintegration.modules.claims.map.MinimapClaimHighlighter;
import net.quarovo.apexintegration.modules.outbreaks.MinimapOutbreakHighlighter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.highlight.HighlighterRegistry;

@Mixin(value = HighlighterRegistry.class, remap = false)
public abstract class MinimapHighlighterRegistryMixin {

    /**
     * Runs at HEAD of end, so both highlighters are registered before the original end method
     * executes. Registering here, rather than after end, puts them in the same pass as the
     * registry's other highlighters.
     */
    @Inject(method = "end", at = @At("HEAD"))
    private void apexintegration$registerClaims(CallbackInfo ci) {
        ((HighlighterRegistry)(Object) this).register(new MinimapClaimHighlighter());
        ((HighlighterRegistry)(Object) this).register(new MinimapOutbreakHighlighter());
    }
}
