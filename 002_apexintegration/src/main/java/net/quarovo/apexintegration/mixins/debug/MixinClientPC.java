/*
 * Hooks the client PC store's set(PCPosition, Pokemon) at its start and hands the store, the
 * position and the incoming Pokemon to PokemonSyncLog.
 */
package net.quarovo.apexintegration.mixins.debug;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.quarovo.apexintegration.modules.debug.PokemonSyncLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientPC.class, remap = false)
public abstract class MixinClientPC {

    /**
     * At HEAD the slot still holds its old content; require = 0 drops the hook if the overload is
     * missing.
     */
    @Inject(target = @Desc(value = "set", args = {PCPosition.class, Pokemon.class}), at = @At("HEAD"), require = 0)
    private void apexintegration$logPcSet(PCPosition oldPos, Pokemon newPokemon, CallbackInfo ci) {
        PokemonSyncLog.pcSet((ClientPC) (Object) this, oldPos, newPokemon);
    }
}
