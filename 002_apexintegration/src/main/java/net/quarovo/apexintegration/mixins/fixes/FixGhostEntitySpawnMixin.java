/*
 * Cancels SpawnExtraDataEntityPacket.spawnAndApply when EarlyEntityRemovals.consume returns true
 * for the method_11167 value of the wrapped vanilla spawn packet, so nothing from that packet is
 * spawned or applied.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.net.messages.client.spawn.SpawnExtraDataEntityPacket;

import net.minecraft.class_310;
import net.quarovo.apexintegration.utils.EarlyEntityRemovals;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SpawnExtraDataEntityPacket.class, remap = false)
public abstract class FixGhostEntitySpawnMixin {
    @Inject(method = "spawnAndApply", at = @At("HEAD"), cancellable = true)
    private void apexintegration$skipRemovedSpawn(class_310 client, CallbackInfo ci) {
        // The check runs at the head, before any spawn work; a false result lets spawnAndApply run
        // unchanged.
        if (EarlyEntityRemovals.consume(((SpawnExtraDataEntityPacket) (Object) this).getVanillaSpawnPacket().method_11167())) ci.cancel();
    }
}
