/*
 * Hides tagged Pokémon and NPC entities from the minimap radar.
 */
package net.quarovo.apexintegration.mixins.features.claims.xaero;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.radar.state.RadarStateUpdater;

@Mixin(value = RadarStateUpdater.class, remap = false)
public abstract class RadarStateUpdaterMixin {

	/**
	 * Aspect string that marks an entity to be hidden from the radar.
	 */
	private static final String HIDE_MINIMAP_ASPECT = "hide_minimap";

	@Inject(method = "isInvisibleTo", at = @At("HEAD"), cancellable = true)
	private void apexintegration$hideTaggedEntities(class_1297 entity, class_1657 player, CallbackInfoReturnable<Boolean> cir) {
		// Either entity type carrying the aspect is reported invisible, which cancels the original
		// check. Untagged entities and other types fall through to the radar's normal visibility
		// test.
		if ((entity instanceof PokemonEntity pokemon && pokemon.getAspects().contains(HIDE_MINIMAP_ASPECT))
			|| ((Object) entity instanceof NPCEntity npc && npc.getAspects().contains(HIDE_MINIMAP_ASPECT))) {
			cir.setReturnValue(true);
		}
	}
}
