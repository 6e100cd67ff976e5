package net.quarovo.apexintegration.mixins.features.hud;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_332;
import net.minecraft.class_337;
import net.minecraft.class_345;
import net.quarovo.apexintegration.modules.hud.BossBarHud;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Lets the HUD module place vanilla's boss bar block. When BossBarHud.begin
 * returns true it has pushed a pose, which is popped once the bars are drawn;
 * when it returns false the bars are not drawn.
 */
@Mixin(class_337.class)
public abstract class BossBarPlacementMixin {
    @Shadow @Final Map<UUID, class_345> field_2060;

    @WrapMethod(method = "method_1796")
    private void apexintegration$placeBossBars(class_332 graphics,
                                               Operation<Void> original) {
        // With no bars, begin is not called and vanilla draws as usual; nothing is pushed, so
        // nothing is popped.
        if (field_2060.isEmpty()) {
            original.call(graphics);
            return;
        }
        // False means begin pushed nothing and the bars are not drawn at all.
        if (!BossBarHud.INSTANCE.begin(graphics, field_2060.values())) return;
        original.call(graphics);
        // Balances the push made by begin.
        graphics.method_51448().method_22909();
    }
}
