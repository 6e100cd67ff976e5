package net.quarovo.apexintegration.mixins.debug;

import com.cobblemon.mod.common.net.messages.client.pokemon.update.AspectsUpdatePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Set;

import net.quarovo.apexintegration.modules.debug.PokemonSyncLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Logs aspect updates applied to a {@link Pokemon}. {@code require = 0} drops the hook instead of
 *  failing if the target method is not found. */
@Mixin(value = AspectsUpdatePacket.class, remap = false)
public abstract class MixinAspectsUpdatePacket {

    /**
     * Runs at HEAD, so the Pokemon still has its previous aspects when the new set is logged.
     */
    @Inject(target = @Desc(value = "set", args = {Pokemon.class, Set.class}), at = @At("HEAD"), require = 0)
    private void apexintegration$logAspectsUpdate(Pokemon pokemon, Set<String> aspects, CallbackInfo ci) {
        // Only logs; the update itself is neither cancelled nor changed.
        PokemonSyncLog.aspectsUpdate(pokemon, aspects);
    }
}
