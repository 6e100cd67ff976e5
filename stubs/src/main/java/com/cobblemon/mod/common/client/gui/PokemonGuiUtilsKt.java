// Stand-in for Cobblemon's PokemonGuiUtils.kt: draws a Pokémon model in a GUI. Model rendering is a no-op in the
// stand-in; only the state's partial ticks are updated, as the real call does before drawing.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(RenderablePokemon renderablePokemon, class_4587 matrixStack, Quaternionf rotation,
                                          PoseType poseType, PosableState state, float partialTicks, float scale,
                                          ProfileTransformType transformType, boolean applyBaseScale, float r, float g,
                                          float b, float a, float headYaw, float headPitch, int light) {
        state.updatePartialTicks(partialTicks);
    }
}
