/*
 * Makes radar entities render over the minimap frame whenever custom Pokémon map icons are
 * enabled.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import net.quarovo.apexintegration.modules.mapicons.PokemonMapIcons;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.radar.render.element.RadarRenderProvider;

@Mixin(value = RadarRenderProvider.class, remap = false)
public abstract class RadarAboveFrameMixin {

    /**
     * Forcing true at HEAD skips the original check; when PokemonMapIcons.enabled() is false, the
     * radar's own rule applies.
     */
    @Inject(method = "shouldRenderOverMinimap", at = @At("HEAD"), cancellable = true)
    private void apexintegration$aboveFrame(CallbackInfoReturnable<Boolean> cir) {
        if (PokemonMapIcons.enabled())
            cir.setReturnValue(true);
    }
}
