/*
 * Wraps MolangBoneValue.resolve so that a RuntimeException thrown by the original call returns
 * class_243.field_1353 instead of propagating. Static state shared by all instances counts every
 * skipped evaluation and spaces the warnings, which carry the running count and the exception, at
 * least five seconds apart.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.MolangBoneValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_156;
import net.minecraft.class_243;
import net.quarovo.apexintegration.ServerIntegrationMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = MolangBoneValue.class, remap = false)
public abstract class FixMolangCrashMixin {
    /**
     * Both fields are static and start at zero, so they are shared by every instance and lastLog
     * holds the time of the last warning.
     */
    @Unique private static long apexintegration$lastLog;
    @Unique private static int apexintegration$skipped;

    @WrapMethod(method = "resolve")
    private class_243 apexintegration$skipFailedBone(double animationSeconds, MoLangRuntime runtime, Operation<class_243> original) {
        try {
            // Only RuntimeException is caught; an Error still propagates.
            return original.call(animationSeconds, runtime);
        } catch (RuntimeException e) {
            // The counter rises on every failure, logged or not, so each warning reports the total
            // so far.
            apexintegration$skipped++;
            // Log at most once every five seconds
            if (class_156.method_658() - apexintegration$lastLog >= 5000L) {
                apexintegration$lastLog = class_156.method_658();
                ServerIntegrationMod.getLogger().warn("[GGPLAYS] Skipped an animation bone that failed to evaluate ({} so far)", apexintegration$skipped, e);
            }
            return class_243.field_1353;
        }
    }
}
