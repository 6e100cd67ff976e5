// Stand-in for Cobblemon's BedrockParticleOptions: a particle effect definition, known by its id.
package com.cobblemon.mod.common.api.snowstorm;

import net.minecraft.class_2960;

public final class BedrockParticleOptions {
    private final class_2960 id;

    public BedrockParticleOptions(class_2960 id) {
        this.id = id;
    }

    public class_2960 getId() {
        return id;
    }
}
