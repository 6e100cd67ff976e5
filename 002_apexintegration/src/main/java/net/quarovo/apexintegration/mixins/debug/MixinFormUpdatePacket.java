package net.quarovo.apexintegration.mixins.debug;

import com.cobblemon.mod.common.net.messages.client.pokemon.update.FormUpdatePacket;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.quarovo.apexintegration.modules.debug.PokemonSyncLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Logs form updates applied to a {@link Pokemon}. {@code @Desc} selects the {@code set(Pokemon, FormData)}
 *  overload; {@code require = 0} drops the hook instead of failing if it is not found. */
@Mixin(value = FormUpdatePacket.class, remap = false)
public abstract class MixinFormUpdatePacket {

    /**
     * At HEAD the Pokemon still has its previous form, and the incoming one arrives as key, so
     * both can be seen together.
     */
    @Inject(target = @Desc(value = "set", args = {Pokemon.class, FormData.class}), at = @At("HEAD"), require = 0)
    private void apexintegration$logFormUpdate(Pokemon pokemon, FormData key, CallbackInfo ci) {
        // Only logs; the form change itself always proceeds unchanged.
        PokemonSyncLog.formUpdate(pokemon, key);
    }
}
