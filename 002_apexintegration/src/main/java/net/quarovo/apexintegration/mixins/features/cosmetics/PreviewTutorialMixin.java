/*
 * Appends a preview hint to item tooltips while cosmetic previews are enabled and a cosmetics menu
 * is open. The hook runs just before the tooltip code calls method_57363 and captures the tooltip
 * list as a local, then adds to it in place; if the locals do not match, the injection fails with
 * an exception. A stack with its own cosmetic type gets the single-cosmetic hint, and a stack
 * whose contained cosmetics include a typed one gets the bundle hint. Any other stack is left
 * alone.
 */
package net.quarovo.apexintegration.mixins.features.cosmetics;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;
import net.quarovo.apexintegration.utils.ChatUtils;
import net.quarovo.apexintegration.utils.FontUtils;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_1799.class)
public class PreviewTutorialMixin {
    @Unique
    private static final class_2583 ALT_GRAY = class_2583.field_24360.method_27703(ChatUtils.parseColor("#8B93AF")).method_27704(class_2583.field_24359);
    /**
     * Built once and shared by every tooltip; the check below compares by identity with this
     * constant to tell the two hints apart.
     */
    @Unique
    private static final class_2561 previewComponent = class_2561.method_43473().method_10852(FontUtils.ICON_MIDDLE_CLICK).method_10852(class_2561.method_43470(" ᴘʀᴇᴠɪᴇᴡ ᴄᴏsᴍᴇᴛɪᴄ").method_10862(ALT_GRAY));
    @Unique
    private static final class_2561 previewBundleComponent = class_2561.method_43473().method_10852(FontUtils.ICON_MIDDLE_CLICK).method_10852(class_2561.method_43470(" ᴘʀᴇᴠɪᴇᴡ ʙᴜɴᴅʟᴇ").method_10862(ALT_GRAY));

    @Inject(method = "method_7950", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1799;method_57363(Ljava/util/function/Consumer;Lnet/minecraft/class_1657;)V", shift = At.Shift.BEFORE), locals = LocalCapture.CAPTURE_FAILEXCEPTION)
    private void apexintegration$injectedTooltipLines(class_1792.class_9635 tooltipContext, @Nullable class_1657 player, class_1836 tooltipFlag, CallbackInfoReturnable<List<class_2561>> cir, List<class_2561> list, class_5250 mutableComponent, Consumer consumer) {
        if (!CosmeticState.shouldShowCosmeticPreview() || !CosmeticState.inCosmeticsMenu()) {
            return;
        }

        class_1799 stack = (class_1799) (Object) this;
        class_2561 preview;
        if (CosmeticState.getType(stack) != null) {
            preview = previewComponent;
        } else if (CosmeticState.getCosmetics(stack).stream().anyMatch(cosmetic -> CosmeticState.getType(cosmetic) != null)) {
            preview = previewBundleComponent;
        } else {
            return;
        }
        // separate the hint from the tooltip unless the last line is already a cosmetic line
        if (!list.isEmpty() && preview == previewComponent) {
            class_2561 last = list.getLast();
            // The small-caps word has to match the tooltip text exactly. A last line that contains
            // it gets no blank spacer, and the bundle hint never gets one.
            if (!last.getString().contains("ᴄᴏsᴍᴇᴛɪᴄ")) {
                list.addLast(class_2561.method_43470(" "));
            }
        }
        list.add(preview);
    }
}
