package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.client.render.layer.PokemonOnShoulderRenderer;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// Keeps a shoulder Pokémon's FloatingState across frames instead of the fresh one built
// every render, so its animations keep advancing rather than restarting each frame.
@Mixin(PokemonOnShoulderRenderer.class)
public abstract class FixShoulderAnimationMixin {
    @Unique
    private final Map<UUID, FloatingState> apexintegration$states = new HashMap<>();

    /**
     * The constructor call's result is swapped for a cached state per shoulder UUID. Without this
     * the new FloatingState would be used as is.
     */
    @ModifyExpressionValue(
            method = "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1657;FFFFFFZ)V",
            at = @At(value = "NEW", target = "Lcom/cobblemon/mod/common/client/render/models/blockbench/FloatingState;", remap = false)
    )
    private FloatingState apexintegration$keepState(FloatingState fresh, @Local PokemonOnShoulderRenderer.ShoulderData shoulderData) {
        // Bound the cache; cleared states are rebuilt on the next render.
        if (apexintegration$states.size() > 64) {
            // Clearing happens once the map exceeds 64 entries, so every shoulder Pokémon's
            // animation restarts at that point.
            apexintegration$states.clear();
        }
        // Only the first state built for a UUID is kept; later fresh ones are discarded.
        return apexintegration$states.computeIfAbsent(shoulderData.getUuid(), uuid -> fresh);
    }
}
