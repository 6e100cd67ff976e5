package net.quarovo.apexintegration.mixins.features.tera;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.quarovo.apexintegration.modules.tera.TeraRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Each client tick of a Pokémon hands its glitter on to TeraRenderer, which keeps, restarts or
 * stops it; the glitter lives with the entity's delegate.
 */
@Mixin(PokemonClientDelegate.class)
public abstract class TeraGlitterMixin {
    @Unique
    private TeraRenderer.Glitter apexintegration$glitter;

    @Inject(method = "tick(Lcom/cobblemon/mod/common/entity/pokemon/PokemonEntity;)V", at = @At("TAIL"))
    private void apexintegration$tickGlitter(PokemonEntity entity, CallbackInfo ci) {
        apexintegration$glitter = TeraRenderer.tickParticle(entity, apexintegration$glitter);
    }
}
