/*
 * Rewrites the command String argument of class_634's method_45730 and method_45731 at method
 * entry, replacing it with what MixinUtils.fixCommandCase returns, so the rest of each method sees
 * only the rewritten string.
 */
package net.quarovo.apexintegration.mixins.fixes;

import net.minecraft.class_634;
import net.quarovo.apexintegration.utils.MixinUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_634.class)
public abstract class FixCommandCaseMixin {
    /**
     * argsOnly limits the target to the method's parameters; both hooks use the same helper, so
     * the two methods treat a command alike.
     */
    @ModifyVariable(method = "method_45730", at = @At("HEAD"), argsOnly = true)
    private String apexintegration$fixCase(String command) {
        return MixinUtils.fixCommandCase(command);
    }

    @ModifyVariable(method = "method_45731", at = @At("HEAD"), argsOnly = true)
    private String apexintegration$fixUnsignedCase(String command) {
        return MixinUtils.fixCommandCase(command);
    }
}
