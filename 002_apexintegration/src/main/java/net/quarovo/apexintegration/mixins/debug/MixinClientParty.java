/*
 * Passes every call to the client party's set(PartyPosition, Pokemon) to PokemonSyncLog before the
 * party store applies it.
 */
package net.quarovo.apexintegration.mixins.debug;

import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.quarovo.apexintegration.modules.debug.PokemonSyncLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientParty.class, remap = false)
public abstract class MixinClientParty {

    @Inject(target = @Desc(value = "set", args = {PartyPosition.class, Pokemon.class}), at = @At("HEAD"), require = 0)
    private void apexintegration$logPartySet(PartyPosition pos, Pokemon pokemon, CallbackInfo ci) {
        // The cast through Object is needed because the compiler sees this as the mixin class; at
        // runtime it is the ClientParty.
        PokemonSyncLog.partySet((ClientParty) (Object) this, pos, pokemon);
    }
}
