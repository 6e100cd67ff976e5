package net.quarovo.apexintegration.mixins.debug;

import com.cobblemon.mod.common.client.net.storage.pc.SetPCBoxHandler;
import com.cobblemon.mod.common.net.messages.client.storage.pc.SetPCBoxPacket;

import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.debug.PokemonSyncLog;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** {@link #apexintegration$logBoxSet} lands at {@code TAIL} rather than {@code HEAD} so it only
 *  logs once the handler has applied the box. */
@Mixin(value = SetPCBoxHandler.class, remap = false)
public abstract class MixinSetPCBoxHandler {

    /**
     * TAIL matches only the final return of handle, so a path that leaves the method earlier is
     * never logged.
     */
    @Inject(target = @Desc(value = "handle", args = {SetPCBoxPacket.class, class_310.class}), at = @At("TAIL"), require = 0)
    private void apexintegration$logBoxSet(SetPCBoxPacket packet, class_310 client, CallbackInfo ci) {
        // Only the store ID and box number are logged, not the box contents.
        PokemonSyncLog.pcBoxApplied(packet.getStoreID(), packet.getBoxNumber());
    }
}
