/*
 * Connects the PcIvPanel, PcMassMove, PcSearch and PcSummaryShortcut modules to the PC screen's
 * setup, input and rendering. After method_25426 each module is set up with the screen, and search
 * and summary also get the FilterWidget. Clicks go to search and then mass move, drags go only to
 * mass move, and keys go to search, then mass move, then the summary binding. Any handler that
 * returns true stops the original one. Each render refreshes search before the screen draws, then
 * paints the IV panel, search and mass move overlays on top.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget;
import com.cobblemon.mod.common.client.gui.pc.FilterWidget;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.keybind.keybinds.SummaryBinding;

import net.minecraft.class_332;
import net.quarovo.apexintegration.modules.pc.PcIvPanel;
import net.quarovo.apexintegration.modules.pc.PcMassMove;
import net.quarovo.apexintegration.modules.pc.PcSearch;
import net.quarovo.apexintegration.modules.pc.PcSummaryShortcut;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PCGUI.class)
@SuppressWarnings("MixinAnnotationTarget")
public abstract class PCGUIMixin {

    @Shadow(remap = false)
    private BoxNameWidget boxNameWidget;

    @Shadow(remap = false)
    private FilterWidget filterWidget;

    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void apexintegration$init(CallbackInfo ci) {
        // Runs at TAIL, after the original method_25426 has finished its own setup.
        PcIvPanel.onInit();
        PcMassMove.onInit((PCGUI) (Object) this);
        PcSearch.attach((PCGUI) (Object) this, filterWidget);
        PcSummaryShortcut.onInit((PCGUI) (Object) this, filterWidget);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void apexintegration$groupClick(double mouseX, double mouseY, int button,  CallbackInfoReturnable<Boolean> cir) {
        // The || short-circuits, so a click consumed by PcSearch never reaches PcMassMove.
        if (PcSearch.mouseClicked((PCGUI) (Object) this, mouseX, mouseY, button) || PcMassMove.mouseClicked((PCGUI) (Object) this, mouseX, mouseY, button)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25403", at = @At("HEAD"), cancellable = true)
    private void apexintegration$groupDrag(double mouseX, double mouseY, int button, double dragX, double dragY, CallbackInfoReturnable<Boolean> cir) {
        if (PcMassMove.mouseDragged((PCGUI) (Object) this, mouseX, mouseY, button)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void apexintegration$keys(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        PCGUI pc = (PCGUI) (Object) this;
        // Search sees keys before the text-field check, so it gets them even while a field has
        // focus.
        if (PcSearch.keyPressed(pc, keyCode)) {
            cir.setReturnValue(true);
            return;
        }
        // When either text field reports method_25370, the key goes to the original handler, so
        // typing is not taken by mass move or the summary shortcut.
        if ((boxNameWidget != null && boxNameWidget.method_25370()) || (filterWidget != null && filterWidget.method_25370())) return;
        if (PcMassMove.keyPressed(pc, keyCode, scanCode)
                || (SummaryBinding.INSTANCE.method_1417(keyCode, scanCode) && PcSummaryShortcut.openHovered(pc, filterWidget == null ? "" : filterWidget.method_1882()))) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void apexintegration$refreshSearch(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Runs at HEAD, so search state is updated before the slots are drawn in the same frame.
        PcSearch.refresh((PCGUI) (Object) this);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void apexintegration$renderGroup(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Runs at TAIL over the finished screen, and each later overlay paints on top of the
        // earlier ones.
        PcIvPanel.render((PCGUI) (Object) this, graphics);
        PcSearch.render((PCGUI) (Object) this, graphics, mouseX, mouseY);
        PcMassMove.render((PCGUI) (Object) this, graphics, mouseX, mouseY, delta);
    }
}
