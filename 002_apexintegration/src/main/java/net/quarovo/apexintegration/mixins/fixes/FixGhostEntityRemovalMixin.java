package net.quarovo.apexintegration.mixins.fixes;

import net.minecraft.class_2716;
import net.minecraft.class_634;
import net.quarovo.apexintegration.utils.EarlyEntityRemovals;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class FixGhostEntityRemovalMixin {
    /**
     * Records every removed id on the client thread (past the thread check), so a Cobblemon spawn of that id later
     * in the same tick is skipped by FixGhostEntitySpawnMixin.
     */
    @Inject(method = "method_11095", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2716;method_36548()Lit/unimi/dsi/fastutil/ints/IntList;"))
    private void apexintegration$recordRemovals(class_2716 packet, CallbackInfo ci) {
        packet.method_36548().forEach(EarlyEntityRemovals::record);
    }
}
