/*
 * Calls to ParticleStorm.method_3070 are wrapped in a try block. A RuntimeException thrown inside
 * makes the storm call method_3085 on itself. The effect id is logged only on its first failure,
 * tracked in one static set shared by every storm.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_2960;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// Removes a particle storm whose effect fails to tick instead of crashing the client,
// warning once per effect.
@Mixin(ParticleStorm.class)
public abstract class FixParticleStormCrashMixin {
    /**
     * Static and never cleared, so an effect id is warned about at most once while the class stays
     * loaded, however many of its storms fail.
     */
    @Unique
    private static final Set<class_2960> apexintegration$logged = new HashSet<>();

    @WrapMethod(method = "method_3070")
    private void apexintegration$removeFailedStorm(Operation<Void> original) {
        try {
            // Only RuntimeException is caught; Errors still propagate out of the wrapper.
            original.call();
        } catch (RuntimeException e) {
            // The cast through Object is how a mixin reaches its target instance, since the mixin
            // class is unrelated to ParticleStorm at compile time.
            ParticleStorm storm = (ParticleStorm) (Object) this;
            storm.method_3085();
            // Set.add returns false for an id already present, which suppresses repeat warnings.
            if (apexintegration$logged.add(storm.getEffect().getId())) {
                ServerIntegrationMod.getLogger().warn("[GGPLAYS] Removed the particle effect {}, which failed to tick", storm.getEffect().getId(), e);
            }
        }
    }
}
