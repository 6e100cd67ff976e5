// Stand-in for Cobblemon's BedrockParticleOptionsRepository: the particle effects loaded from resource packs
// (bedrock/particles/*.json, each naming its id in particle_effect.description.identifier); the resource reload
// loads them. An effect keeps only its id.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class BedrockParticleOptionsRepository {
    public static final BedrockParticleOptionsRepository INSTANCE = new BedrockParticleOptionsRepository();

    private final Map<class_2960, BedrockParticleOptions> effects = new HashMap<>();

    private BedrockParticleOptionsRepository() {
    }

    /** Reads every effect file again; a file that does not parse is reported and skipped. */
    public void loadEffects(class_3300 resources) {
        effects.clear();
        for (Map.Entry<class_2960, class_3298> file
                : resources.method_14488("bedrock/particles", path -> path.method_12832().endsWith(".json")).entrySet()) {
            try (Reader reader = file.getValue().method_43039()) {
                class_2960 id = class_2960.method_60654(JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("particle_effect").getAsJsonObject("description").get("identifier").getAsString());
                effects.put(id, new BedrockParticleOptions(id));
            } catch (Exception e) {
                System.err.println("Failed to load particle effect " + file.getKey() + ": " + e);
            }
        }
    }

    /** The effect with this id, or null when it is not loaded. */
    public BedrockParticleOptions getEffect(class_2960 id) {
        return effects.get(id);
    }
}
