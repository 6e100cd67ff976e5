// Stand-in for Cobblemon's ParticleStorm: one running particle effect, attached to an entity locator. It keeps
// its alive and stopped flags and its age; no particles are drawn.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_638;

public class ParticleStorm {
    public static final Companion Companion = new Companion();

    private final BedrockParticleOptions effect;
    private final class_1297 entity;
    private final String locator;
    private boolean alive;
    private boolean stopped;
    private int age;

    public ParticleStorm(BedrockParticleOptions effect, class_1297 entity, String locator) {
        this.effect = effect;
        this.entity = entity;
        this.locator = locator;
    }

    public BedrockParticleOptions getEffect() {
        return effect;
    }

    public boolean getStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** Starts the storm. */
    public void spawn() {
        alive = true;
    }

    /** tick: ages the storm; it ends once stopped or once its entity is gone. */
    public void method_3070() {
        age++;
        if (stopped || entity == null || entity.method_31481()) method_3085();
    }

    /** markDead. */
    public void method_3085() {
        alive = false;
    }

    /** isAlive. */
    public boolean method_3086() {
        return alive;
    }

    public static final class Companion {
        private Companion() {
        }

        /** One storm per locator name of the entity. */
        public List<ParticleStorm> createAtEntity(class_638 world, BedrockParticleOptions effect, class_1297 entity,
                                                  List<String> locators) {
            List<ParticleStorm> storms = new ArrayList<>();
            for (String locator : locators) storms.add(new ParticleStorm(effect, entity, locator));
            return storms;
        }
    }
}
