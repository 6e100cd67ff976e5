/*
 * Two head injections into the chat class make its style lookup and its message-tag lookup return
 * null whenever EmojiPicker reports that the picker covers the pointer position. Anything drawn
 * under the picker then offers nothing to hover or click.
 */
package net.quarovo.apexintegration.mixins.features.emojis;

import net.minecraft.class_2583;
import net.minecraft.class_338;
import net.minecraft.class_7591;
import net.quarovo.apexintegration.modules.emojipicker.EmojiPicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides chat styles and message tags that lie under the picker. */
@Mixin(class_338.class)
public abstract class MixinChatComponentPicker {

    @Inject(method = "method_1816", at = @At("HEAD"), cancellable = true)
    private void apexintegration$styleUnderPicker(double mouseX, double mouseY,
                                                  CallbackInfoReturnable<class_2583> cir) {
        // Setting a return value on the cancellable callback skips the original lookup; outside
        // the picker the original runs unchanged.
        if (EmojiPicker.get().covers(mouseX, mouseY)) cir.setReturnValue(null);
    }

    @Inject(method = "method_44723", at = @At("HEAD"), cancellable = true)
    private void apexintegration$tagUnderPicker(double mouseX, double mouseY,
                                                CallbackInfoReturnable<class_7591> cir) {
        // This uses the same covers test as the style lookup, so style and tag vanish together.
        if (EmojiPicker.get().covers(mouseX, mouseY)) cir.setReturnValue(null);
    }
}
