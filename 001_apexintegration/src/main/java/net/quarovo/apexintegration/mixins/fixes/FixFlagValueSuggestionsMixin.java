package net.quarovo.apexintegration.mixins.fixes;

import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.minecraft.class_4717;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After a suggestion ending in {@code =} (a flag awaiting its value) is accepted from the
 * suggestion window, asks the owning suggestor to refresh so the value suggestions show up
 * right away.
 */
@Mixin(class_4717.class_464.class)
public abstract class FixFlagValueSuggestionsMixin {

    /** The suggestor that owns this suggestion window. */
    @Final
    @Shadow
    class_4717 field_21615;

    /** The suggestions shown in this window. */
    @Final
    @Shadow
    private List<Suggestion> field_25709;

    /** Index of the currently selected suggestion. */
    @Shadow
    private int field_2766;

    /**
     * Runs at TAIL, after the accepted suggestion has been handled, so the refresh sees the
     * updated input.
     */
    @Inject(method = "method_2375", at = @At("TAIL"))
    private void apexintegration$suggestFlagValues(CallbackInfo ci) {
        // Assumes field_2766 is a valid index into field_25709; List.get throws when it is not.
        Suggestion mostRecentGroup = field_25709.get(field_2766);
        // Only flag keys awaiting a value need a refresh.
        if (!mostRecentGroup.getText().endsWith("=")) return;

        field_21615.method_23934();
    }
}
