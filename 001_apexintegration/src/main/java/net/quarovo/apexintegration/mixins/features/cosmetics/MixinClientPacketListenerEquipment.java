/*
 * Runs after the listener's method_11151 finishes handling a class_2744 packet and, only while
 * NetworkState reports online, re-records the local player's cosmetic originals. Each packet pair
 * whose first element is field_6169, field_6174 or field_6171 is routed to hatSlot, bodySlot or
 * heldItemSlot. When the item differs from the recorded original, a copy becomes the new original
 * and that slot's preview is cleared.
 */
package net.quarovo.apexintegration.mixins.features.cosmetics;

import net.minecraft.class_634;
import net.quarovo.apexintegration.models.state.NetworkState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class MixinClientPacketListenerEquipment {
    @Inject(method = "method_11151", at = @At("TAIL"))
    private void apexintegration$refreshPreviewOriginals(net.minecraft.class_2744 packet, CallbackInfo ci) {
        if (!NetworkState.isOnline()) {
            return;
        }

        net.minecraft.class_746 player = net.minecraft.class_310.method_1551().field_1724;
        // Packets for any id other than the local player's are ignored, as are all packets before
        // a player exists.
        if (player == null || packet.method_11820() != player.method_5628()) {
            return;
        }

        for (com.mojang.datafixers.util.Pair<net.minecraft.class_1304, net.minecraft.class_1799> pair : packet.method_30145()) {
            net.quarovo.apexintegration.modules.cosmetics.models.Cosmetic cosmetic = switch (pair.getFirst()) {
                case field_6169 -> net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState.hatSlot;
                case field_6174 -> net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState.bodySlot;
                case field_6171 -> net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState.heldItemSlot;
                default -> null;
            };

            // An item that method_31577 reports as matching the original leaves both original and
            // preview untouched; a null original always takes the new item.
            if (cosmetic == null || (cosmetic.original != null && net.minecraft.class_1799.method_31577(cosmetic.original.item, pair.getSecond()))) {
                continue;
            }

            cosmetic.setOriginal(new net.quarovo.apexintegration.modules.cosmetics.models.CosmeticSlot(pair.getSecond().method_7972()));
            cosmetic.preview = null;
        }
    }
}
