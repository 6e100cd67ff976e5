// Stand-in for Cobblemon's BedrockParticleOptionsRepository: the particle effects loaded from resource packs. The
// stand-in has no particle data, so no effect is found.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;

import net.minecraft.class_2960;

public final class BedrockParticleOptionsRepository {
    public static final BedrockParticleOptionsRepository INSTANCE = new BedrockParticleOptionsRepository();

    private BedrockParticleOptionsRepository() {
    }

    /** The effect with this id, or null when it is not loaded. */
    public BedrockParticleOptions getEffect(class_2960 id) {
        return null;
    }
}
