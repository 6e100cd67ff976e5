package net.quarovo.apexintegration.mixins.features.tera;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_922;
import net.quarovo.apexintegration.modules.tera.TeraRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * PokemonRenderer draws the body through the living renderer's render type, so the tera crystal
 * type replaces it at RETURN wherever the body is drawn; a hidden or outline-only body stays so.
 */
@Mixin(class_922.class)
public abstract class TeraBodyMixin {
    @Inject(method = "method_24302(Lnet/minecraft/class_1309;ZZZ)Lnet/minecraft/class_1921;", at = @At("RETURN"), cancellable = true)
    private void apexintegration$teraBody(class_1309 entity, boolean showBody, boolean translucent, boolean showOutline, CallbackInfoReturnable<class_1921> cir) {
        class_1921 tera = (showBody || translucent) && entity instanceof PokemonEntity pokemon ? TeraRenderer.bodyRenderType(pokemon) : null;
        if (tera != null) {
            cir.setReturnValue(tera);
        }
    }
}
