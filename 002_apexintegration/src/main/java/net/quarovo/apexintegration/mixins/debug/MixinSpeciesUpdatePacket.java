/*
 * Hands each species change that a SpeciesUpdatePacket sets on a Pokemon to PokemonSyncLog, before
 * the new species is applied.
 */
package net.quarovo.apexintegration.mixins.debug;

import com.cobblemon.mod.common.net.messages.client.pokemon.update.SpeciesUpdatePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import net.quarovo.apexintegration.modules.debug.PokemonSyncLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SpeciesUpdatePacket.class, remap = false)
public abstract class MixinSpeciesUpdatePacket {

    @Inject(target = @Desc(value = "set", args = {Pokemon.class, Species.class}), at = @At("HEAD"), require = 0)
    private void apexintegration$logSpeciesUpdate(Pokemon pokemon, Species key, CallbackInfo ci) {
        PokemonSyncLog.speciesUpdate(pokemon, key);
    }
}
