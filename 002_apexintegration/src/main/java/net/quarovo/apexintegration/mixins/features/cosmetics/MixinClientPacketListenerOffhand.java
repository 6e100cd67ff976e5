/*
 * Watches two inventory packet handlers to keep CosmeticState.realOffhandItem and realChestItem
 * matching the items the server sends, separate from what the cosmetics display. The full-contents
 * handler reads both fields at once, and the single-slot handler updates whichever field a packet
 * addresses.
 */
package net.quarovo.apexintegration.mixins.features.cosmetics;

import net.minecraft.class_2649;
import net.minecraft.class_2653;
import net.minecraft.class_634;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class MixinClientPacketListenerOffhand {

    @Inject(method = "method_11153", at = @At("TAIL"))
    private void apexintegration$trackRealOffhandItemFromContent(class_2649 packet, CallbackInfo ci) {
        // The size check guards get(45): a list of 45 or fewer entries leaves both fields
        // unchanged.
        if (packet.method_11440() == 0 && packet.method_11441().size() > 45) {
            // slot 45 of the player inventory container is the offhand
            CosmeticState.realOffhandItem = packet.method_11441().get(45);
            // slot 6 is the chest armour slot, read by the elytra check
            CosmeticState.realChestItem = packet.method_11441().get(6);
        }
    }

    @Inject(method = "method_11109", at = @At("TAIL"))
    private void apexintegration$trackRealOffhandItemFromSlot(class_2653 packet, CallbackInfo ci) {
        if (packet.method_11452() == 0 && packet.method_11450() == 45) {
            CosmeticState.realOffhandItem = packet.method_11449();
        } else if (packet.method_11452() == -2 && packet.method_11450() == 40) {
            CosmeticState.realOffhandItem = packet.method_11449();
        } else if (packet.method_11452() == 0 && packet.method_11450() == 6 || packet.method_11452() == -2 && packet.method_11450() == 38) {
            CosmeticState.realChestItem = packet.method_11449();
        }
    }
}
