package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.pokemon.Pokemon;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Stops alpha Pokemon from rendering at an enlarged scale.
 * <p>
 * The read of {@code Pokemon.isAlpha} inside {@code Pokemon.getEffectiveScale()} is redirected to
 * always return false, so the effective scale never includes the alpha size boost.
 */
@Mixin(Pokemon.class)
public abstract class FixAlphaScaleMixin {

    /**
     * Only the GETFIELD read inside getEffectiveScale is replaced. The isAlpha field keeps its
     * real value, so any other code that reads it still sees whether the Pokemon is alpha.
     */
    @Redirect(
            method = "getEffectiveScale",
            at = @At(
                    value = "FIELD",
                    target = "Lcom/cobblemon/mod/common/pokemon/Pokemon;isAlpha:Z",
                    opcode = Opcodes.GETFIELD
            )
    )
    private boolean apexintegration$ignoreAlphaScale(Pokemon pokemon) {
        // Always behave as if isAlpha is false.
        return false;
    }

}
