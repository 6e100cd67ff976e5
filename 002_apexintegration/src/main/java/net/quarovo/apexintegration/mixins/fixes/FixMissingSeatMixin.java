/*
 * Takes over PokemonClientDelegate.positionRider when the passenger's seat locator is null or is
 * absent from the delegate's locator states. The rider is placed above the mount by three quarters
 * of method_17682 and the original method is cancelled. A warning is logged once for each
 * combination of species, aspects and seat name, tracked in a static set shared by all delegates,
 * and is skipped when the mount has no locator states at all.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1297;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PokemonClientDelegate.class, remap = false)
public abstract class FixMissingSeatMixin {
    /**
     * HashSet.add returns false for a key already present, which suppresses repeat warnings for as
     * long as the class is loaded.
     */
    @Unique private static final Set<String> apexintegration$reported = new HashSet<>();

    @Inject(method = "positionRider", at = @At("HEAD"), cancellable = true)
    private void apexintegration$seatFallback(class_1297 passenger, class_1297.class_4738 positionUpdater, CallbackInfo ci) {
        PokemonClientDelegate delegate = (PokemonClientDelegate) (Object) this;
        String seat = delegate.getSeatLocator(passenger);
        // A seat that exists returns early, so the original positioning runs.
        if (seat != null && delegate.getLocatorStates().containsKey(seat)) return;

        // Seat the rider at three quarters of the mount's height
        PokemonEntity mount = delegate.getEntity();
        // Example: a mount at y = 64 with method_17682() = 2.0 puts the rider at y = 65.5.
        positionUpdater.accept(passenger, mount.method_23317(), mount.method_23318() + mount.method_17682() * 0.75, mount.method_23321());
        ci.cancel();

        String species = mount.getPokemon().getSpecies().getName();
        // An empty locator map still moves the rider, but nothing is logged.
        if (!delegate.getLocatorStates().isEmpty() && apexintegration$reported.add(species + mount.getAspects() + seat)) {
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] No riding seat {} on {} {}, so the rider sits on top of it. Its locators: {}", seat, species, mount.getAspects(), delegate.getLocatorStates().keySet());
        }
    }
}
