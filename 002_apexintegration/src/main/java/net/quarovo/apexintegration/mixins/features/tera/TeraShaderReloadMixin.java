/*
 * Hooks class_757's method_34538 just before it invokes method_57797 with the class_5912 factory,
 * and hands that factory and the method's list of program and consumer pairs to
 * TeraRenderer.registerShaders, so it sees the list as it stands at that point.
 */
package net.quarovo.apexintegration.mixins.features.tera;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_5912;
import net.minecraft.class_5944;
import net.minecraft.class_757;
import net.quarovo.apexintegration.modules.tera.TeraRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class TeraShaderReloadMixin {
    @Inject(
            method = "method_34538",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_57797(Lnet/minecraft/class_5912;)V")
    )
    private void apexintegration$registerTeraShaders(class_5912 factory, CallbackInfo ci,
                                                     @Local(ordinal = 1) List<Pair<class_5944, Consumer<class_5944>>> programs) throws IOException {
        TeraRenderer.registerShaders(factory, programs);
    }
}
