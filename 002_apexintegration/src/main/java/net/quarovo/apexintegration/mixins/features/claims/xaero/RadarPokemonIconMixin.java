/*
 * Replaces how Pokémon entities are drawn on the minimap radar with icons from PokemonMapIcons.
 * Other entity types are left to the radar's normal rendering.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1297;
import net.minecraft.class_332;
import net.minecraft.class_4597;
import net.quarovo.apexintegration.modules.mapicons.PokemonMapIcons;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.radar.render.element.RadarRenderer;

@Mixin(value = RadarRenderer.class, remap = false)
public abstract class RadarPokemonIconMixin {

    @Inject(
        target = @Desc(ret = boolean.class, value = "renderElement", args = {class_1297.class, boolean.class, boolean.class, double.class, float.class, double.class, double.class, MinimapElementRenderInfo.class, class_332.class, class_4597.class_4598.class}),
        at = @At("HEAD"),
        cancellable = true
    )
    private void apexintegration$modelIcon(
            class_1297 entity, boolean highlighted, boolean outOfBounds, double depth, float scale,
            double x, double y, MinimapElementRenderInfo renderInfo,
            class_332 guiGraphics, class_4597.class_4598 bufferSource,
            CallbackInfoReturnable<Boolean> cir) {
        // Anything that is not a PokemonEntity returns at once and is drawn by the original
        // renderer.
        if (!(entity instanceof PokemonEntity pokemon))
            return;
        // overFrame is true only for OVER_MINIMAP. The next argument is true for OVER_MINIMAP or
        // IN_MINIMAP, so IN_MINIMAP passes (true, false), OVER_MINIMAP passes (true, true), and
        // any other location passes (false, false).
        boolean overFrame = renderInfo.location == MinimapElementRenderLocation.OVER_MINIMAP;
        // If draw reports that it handled the entity, the original renderElement is cancelled and
        // returns true. Otherwise the default radar icon is drawn.
        if (PokemonMapIcons.draw(pokemon, guiGraphics,
                x, y, scale,
                overFrame || renderInfo.location == MinimapElementRenderLocation.IN_MINIMAP, overFrame))
            cir.setReturnValue(true);
    }
}
