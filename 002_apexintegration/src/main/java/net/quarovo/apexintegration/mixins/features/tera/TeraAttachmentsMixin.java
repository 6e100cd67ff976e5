/*
 * Hooks the end of PokemonRenderer.render so that, once the original body has run for a
 * PokemonEntity, TeraRenderer.renderAttachments is called for that same entity with the same
 * matrixStack, vertexConsumerProvider and int argument i.
 */
package net.quarovo.apexintegration.mixins.features.tera;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.quarovo.apexintegration.modules.tera.TeraRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PokemonRenderer.class)
public abstract class TeraAttachmentsMixin {
    /**
     * TAIL puts the call after the original body, just before it returns; the float arguments f
     * and g are received but not passed on.
     */
    @Inject(
            method = "render(Lcom/cobblemon/mod/common/entity/pokemon/PokemonEntity;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("TAIL")
    )
    private void apexintegration$renderTera(PokemonEntity pokemonEntity, float f, float g, class_4587 matrixStack, class_4597 vertexConsumerProvider, int i, CallbackInfo ci) {
        TeraRenderer.renderAttachments(pokemonEntity, matrixStack, vertexConsumerProvider, i);
    }
}
