package net.quarovo.apexintegration.mixins.features.hud;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_266;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.quarovo.apexintegration.modules.hud.ScoreboardHud;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Lets the HUD module place vanilla's sidebar block when the scoreboard
 * overhaul is not active. When ScoreboardHud.beginVanilla returns true it has
 * pushed a pose, which is popped once the sidebar is drawn.
 */
@Mixin(class_329.class)
public abstract class GuiSidebarMixin {
    @WrapMethod(method = "method_1757")
    private void apexintegration$placeSidebar(class_332 graphics, class_266 objective,
                                              Operation<Void> original) {
        // With the overhaul active, beginVanilla is not called and vanilla draws as usual, with no
        // pose to pop.
        if (ScoreboardHud.INSTANCE.overhaulActive()) {
            original.call(graphics, objective);
            return;
        }
        // False means no push was made and the sidebar is not drawn.
        if (!ScoreboardHud.INSTANCE.beginVanilla(graphics, objective)) return;
        original.call(graphics, objective);
        graphics.method_51448().method_22909(); // balances the push made by beginVanilla
    }
}
