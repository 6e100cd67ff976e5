/*
 * Replaces the isParty flag that updateNickname passes to SetNicknamePacket with
 * PcSummaryShortcut's client-party check on the widget's pokemon, whatever value the caller
 * computed.
 */
package net.quarovo.apexintegration.mixins.features.pc;

import com.cobblemon.mod.common.client.gui.summary.widgets.NicknameEntryWidget;

import net.quarovo.apexintegration.modules.pc.PcSummaryShortcut;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = NicknameEntryWidget.class, remap = false)
public abstract class SummaryNicknamePartyMixin {

    @ModifyArg(method = "updateNickname", at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/net/messages/server/pokemon/update/SetNicknamePacket;<init>(Ljava/util/UUID;ZLjava/lang/String;)V"), index = 1)
    private boolean apexintegration$realParty(boolean isParty) {
        return PcSummaryShortcut.isInClientParty(((NicknameEntryWidget) (Object) this).getPokemon());
    }
}
