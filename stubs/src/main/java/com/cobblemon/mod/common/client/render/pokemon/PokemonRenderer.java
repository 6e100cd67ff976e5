// Stand-in for Cobblemon's PokemonRenderer: draws Pokémon entities in the world. World rendering is a no-op in
// the stand-in.
package com.cobblemon.mod.common.client.render.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

public class PokemonRenderer {
    public void render(PokemonEntity entity, float entityYaw, float partialTicks, class_4587 poseStack,
                       class_4597 buffers, int packedLight) {
    }
}
