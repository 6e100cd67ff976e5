/*
 * Ignores the isParty value passed to MarkingsWidget.saveMarkingsToPokemon and uses the widget's
 * own check instead: true only when a pokemon is set and PcSummaryShortcut finds it in the client
 * party.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.client.gui.summary.widgets.MarkingsWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.quarovo.apexintegration.modules.pc.PcSummaryShortcut;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = MarkingsWidget.class, remap = false)
public abstract class SummaryMarkingsPartyMixin {

    @Shadow
    private Pokemon pokemon;

    @ModifyVariable(method = "saveMarkingsToPokemon", at = @At("HEAD"), argsOnly = true)
    private boolean apexintegration$realParty(boolean isParty) {
        // The null check comes first, so a widget without a pokemon always passes false.
        return pokemon != null && PcSummaryShortcut.isInClientParty(pokemon);
    }
}
