/*
 * Rewrites the first text local stored in class_634.method_11080, which receives a class_2752
 * packet, when the player's method_5854 vehicle is a PokemonEntity. Anyone other than the
 * vehicle's method_5642 gets the passenger message with the send key. The controller also gets the
 * Pokémon's name, in one of two messages chosen by a config flag and the ride behaviours.
 */
package net.quarovo.apexintegration.mixins.fixes;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings;
import com.cobblemon.mod.common.client.keybind.keybinds.PartySendBinding;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2752;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

// Replaces the action-bar hint shown while riding a Pokémon with one naming the send-out
// key, telling passengers and drivers apart and whether the driver must land first.
@Mixin(class_634.class)
public abstract class FixPokemonDismountHintMixin {
    /**
     * ordinal = 0 targets only the first class_2561 local stored in the method; later stored text
     * locals are left alone.
     */
    @ModifyVariable(method = "method_11080", at = @At("STORE"), ordinal = 0)
    private class_2561 apexintegration$pokemonDismountHint(
            class_2561 original,
            class_2752 packet
    ) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // Returning original keeps the unmodified text when there is no player or the vehicle is
        // not a Pokémon.
        if (player == null || !(player.method_5854() instanceof PokemonEntity vehicle)) {
            return original;
        }

        class_2561 sendKey = PartySendBinding.INSTANCE.method_16007();
        if (vehicle.method_5642() != player) {
            return class_2561.method_43469("apexintegration.mount.onboard_pokemon_passenger", sendKey);
        }

        class_2561 pokemonName = vehicle.getPokemon().getDisplayName(false);
        Map<RidingStyle, RidingBehaviourSettings> behaviours = vehicle.getRideProp().getBehaviours();
        // Example: with the config flag off and behaviours holding both AIR and LAND, all four
        // tests fail and the _land message is chosen. A null map, a missing key or the flag turned
        // on gives the plain message.
        boolean canAirborneDismount = Cobblemon.INSTANCE.getConfig().getEnableInFlightDismounting()
                || behaviours == null
                || !behaviours.containsKey(RidingStyle.AIR)
                || !behaviours.containsKey(RidingStyle.LAND);
        return class_2561.method_43469(canAirborneDismount
                        ? "apexintegration.mount.onboard_pokemon"
                        : "apexintegration.mount.onboard_pokemon_land",
                sendKey, pokemonName);
    }
}
