/*
 * Changes what a PC box slot reports while PcSearch is in use. getPosition returns PcSearch's
 * mapped position whenever PcSearch gives one. When search is active on the owning PC screen,
 * getPokemon returns whatever PcSearch.pokemon gives for this slot.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.quarovo.apexintegration.modules.pc.PcSearch;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BoxStorageSlot.class, remap = false)
public abstract class BoxStorageSlotSearchMixin {

    @Shadow
    @Final
    private StorageWidget parent;

    @Shadow
    @Final
    private PCPosition position;

    @Inject(method = "getPosition", at = @At("HEAD"), cancellable = true)
    private void apexintegration$matchPosition(CallbackInfoReturnable<PCPosition> cir) {
        // A null match leaves the slot's own position in place, so the original getPosition body
        // runs.
        PCPosition match = PcSearch.position(parent, position);
        if (match != null) cir.setReturnValue(match);
    }

    @Inject(method = "getPokemon", at = @At("HEAD"), cancellable = true)
    private void apexintegration$matchPokemon(CallbackInfoReturnable<Pokemon> cir) {
        // The lookup uses the stored position field, not the result of the overridden getPosition.
        if (PcSearch.active(parent.getPcGui())) cir.setReturnValue(PcSearch.pokemon(position));
    }
}
