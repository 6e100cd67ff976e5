/*
 * Ties the EmojiPicker singleton to the chat screen's lifecycle. At the end of method_25426 it
 * attaches with the shadowed edit box and suggestion widget, counts each sent message, is painted
 * partway through method_25394, and detaches at the head of method_25432. Clicks, scrolls and keys
 * reach the picker through head injections that cancel the original when the picker claims them.
 * Drags and releases go through overrides, because the screen's own handlers for them are replaced
 * rather than injected.
 */
package net.quarovo.apexintegration.mixins.features.emojis;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_4717;
import net.quarovo.apexintegration.modules.emojipicker.EmojiPicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Attaches the emoji picker to the stock chat screen. The picker sees pointer
 * and key events first and only passes them on when it doesn't claim them, so
 * clicks on the picker can't fall through to chat links.
 */
@Mixin(class_408.class)
public abstract class MixinChatScreenPicker extends class_437 {

    protected MixinChatScreenPicker(class_2561 title) {
        super(title);
    }

    @Shadow
    protected class_342 field_2382;

    @Shadow
    class_4717 field_21616;

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void apexintegration$attachPicker(CallbackInfo ci) {
        // The callback casts each child to class_342 before handing it to method_25429, so a child
        // of any other type would throw ClassCastException.
        EmojiPicker.get().attach((class_408) (Object) this, field_2382, field_21616,
                child -> method_25429((class_342) child));
    }

    @Inject(method = "method_44056", at = @At("HEAD"))
    private void apexintegration$countSentEmojis(String message, boolean addToRecentChat,
                                                 CallbackInfo ci) {
        // Running at the head means the picker sees the raw message text before the original
        // method handles it, whatever addToRecentChat is.
        EmojiPicker.get().sent(message);
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void apexintegration$detachPicker(CallbackInfo ci) {
        // The picker is detached using the same screen instance that attach received, before the
        // screen's own code in method_25432 runs.
        EmojiPicker.get().detach((class_408) (Object) this);
    }

    /**
     * Injecting just before the class_4717.method_23923 call paints the picker after everything
     * method_25394 has drawn so far, so that call's output is painted over it.
     */
    @Inject(method = "method_25394", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_4717;method_23923(Lnet/minecraft/class_332;II)V"))
    private void apexintegration$renderPicker(class_332 graphics, int mouseX, int mouseY,
                                              float partialTick, CallbackInfo ci) {
        EmojiPicker.get().render(graphics, mouseX, mouseY);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void apexintegration$clickPicker(double mouseX, double mouseY, int button,
                                             CallbackInfoReturnable<Boolean> cir) {
        if (EmojiPicker.get().mouseClicked(mouseX, mouseY, button)) {
            // A claimed click returns true and cancels the rest of the handler, including chat
            // link handling; an unclaimed click runs the original.
            cir.setReturnValue(true);
        }
    }

    // Drags go to the picker first; only unclaimed ones reach the screen.
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        // Only the vertical position reaches the picker; mouseX and both drag deltas matter only
        // to super.
        if (EmojiPicker.get().mouseDragged(mouseY)) return true;
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    // The picker is told of every release, wherever the cursor is.
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The picker's answer is not consulted, so super alone decides the return value.
        EmojiPicker.get().mouseReleased();
        return super.method_25406(mouseX, mouseY, button);
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    private void apexintegration$scrollPicker(double mouseX, double mouseY, double scrollX,
                                              double scrollY, CallbackInfoReturnable<Boolean> cir) {
        // Only scrollY is forwarded, so horizontal scrolling never moves the picker; a claimed
        // scroll skips the screen's own scrolling.
        if (EmojiPicker.get().mouseScrolled(mouseX, mouseY, scrollY)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void apexintegration$keyPicker(int key, int scanCode, int modifiers,
                                           CallbackInfoReturnable<Boolean> cir) {
        // Only the key code is passed; scan code and modifiers never reach the picker.
        if (EmojiPicker.get().keyPressed(key)) {
            cir.setReturnValue(true);
        }
    }
}
