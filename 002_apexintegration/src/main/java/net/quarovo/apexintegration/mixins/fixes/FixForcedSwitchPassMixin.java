/*
 * Before BattleGUI builds the root action selection for a forced-switch request, checks whether
 * any Pokémon on the request's side could still be sent in. Targets already chosen in other
 * pending switch responses and the actor's current active Pokémon count as unavailable. A member
 * that is not active, has no "fnt" in its condition and is not unavailable, or the reviving
 * Pokémon of this very slot, lets the normal selection show. When none qualifies, the request is
 * answered with PassActionResponse.INSTANCE and the method returns null.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownPokemon;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BattleGUI.class, remap = false)
public abstract class FixForcedSwitchPassMixin {
    @Inject(method = "deriveRootActionSelection", at = @At("HEAD"), cancellable = true)
    private void apexintegration$passEmptyForcedSwitch(ClientBattleActor actor, SingleActionRequest request,
                                                       CallbackInfoReturnable<BattleActionSelection> cir) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        // A request that is not a forced switch, a request without side data, or no current battle
        // leaves the original method alone.
        if (!request.getForceSwitch() || request.getSide() == null || battle == null) return;

        Set<UUID> unavailable = new HashSet<>();
        // A Pokémon another slot has already chosen this turn is not counted as available for this
        // one.
        for (SingleActionRequest pending : battle.getPendingActionRequests()) {
            if (pending.getResponse() instanceof SwitchActionResponse chosen) unavailable.add(chosen.getNewPokemonId());
        }

        for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
            if (active.getBattlePokemon() != null) unavailable.add(active.getBattlePokemon().getUuid());
        }

        // Any Pokémon that could still switch in means the request is answered normally
        UUID switching = request.getActivePokemon().getBattlePokemon() == null ? null
                : request.getActivePokemon().getBattlePokemon().getUuid();
        // switching is null when this slot has no battle Pokémon, and equals(null) is then false,
        // so no reviving member matches; a side whose other members are all fainted, active or
        // already picked finds nothing and passes.
        for (ShowdownPokemon pokemon : request.getSide().getPokemon()) {
            if (pokemon.getReviving() && pokemon.getUuid().equals(switching)) return;
            if (!pokemon.getActive() && !pokemon.getCondition().contains("fnt") && !unavailable.contains(pokemon.getUuid())) return;
        }

        ((BattleGUI) (Object) this).selectAction(request, PassActionResponse.INSTANCE);
        // selectAction has already submitted the pass when the null return replaces the selection
        // the original method would have built.
        cir.setReturnValue(null);
    }
}
