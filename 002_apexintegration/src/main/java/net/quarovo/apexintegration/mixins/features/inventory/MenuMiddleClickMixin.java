/*
 * Takes over the container screen's mouse click for one case and lets every other click through.
 * The case needs NetworkState to be online, field_7763 of the menu to be non-zero, the button to
 * match field_1871 while field_1761.method_2914 is false, and method_34255().method_7960() to be
 * true. The hovered slot is then clicked through method_2383 with its id, the button and
 * class_1713.field_7796. Returning true stops the original handler.
 */
package net.quarovo.apexintegration.mixins.features.inventory;

import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class MenuMiddleClickMixin<T extends class_1703> extends class_437 {

    @Shadow
    @Final
    protected T field_2797;

    @Shadow
    protected abstract class_1735 method_2386(double mouseX, double mouseY);

    @Shadow
    protected abstract void method_2383(class_1735 slot, int slotId, int clickData, class_1713 actionType);

    protected MenuMiddleClickMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void apexintegration$sendMiddleClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (!NetworkState.isOnline()) return;
        if (field_2797.field_7763 == 0) return;
        if (!field_22787.field_1690.field_1871.method_1433(button) || field_22787.field_1761.method_2914()) return;
        if (!field_2797.method_34255().method_7960()) return;
        // With cosmetic preview enabled, menus that CosmeticState matches by their title string
        // keep the original click handling.
        if (CosmeticState.shouldShowCosmeticPreview() && CosmeticState.isCosmeticMenu(method_25440().getString())) return;
        class_1735 slot = method_2386(mouseX, mouseY);
        // A slot must be under the cursor and report method_7681 as true; otherwise the click is
        // handled normally.
        if (slot == null || !slot.method_7681()) return;
        method_2383(slot, slot.field_7874, button, class_1713.field_7796);
        // Returning true cancels the original handler, so this click is not processed a second
        // time.
        cir.setReturnValue(true);
    }
}
