/*
 * Passes just the keys in the bed check to the picker, and a claimed key cancels the in-bed
 * screen's handler. Every other key, and any of these keys the picker declines, reaches the
 * original unchanged.
 */
package net.quarovo.apexintegration.mixins.features.emojis;

import net.minecraft.class_423;
import net.quarovo.apexintegration.modules.emojipicker.EmojiPicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets the picker take Escape and Enter before the in-bed chat screen does. */
@Mixin(class_423.class)
public abstract class MixinInBedChatScreenPicker {

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void apexintegration$keyPicker(int key, int scanCode, int modifiers,
                                           CallbackInfoReturnable<Boolean> cir) {
        boolean bedKey = key == 256 || key == 257 || key == 335; // Escape, Enter, keypad Enter
        // Because of short-circuit order, the picker is never asked about other keys on this
        // screen.
        if (bedKey && EmojiPicker.get().keyPressed(key)) {
            cir.setReturnValue(true);
        }
    }
}
