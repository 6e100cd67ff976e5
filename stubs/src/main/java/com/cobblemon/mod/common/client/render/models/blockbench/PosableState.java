// Stand-in for Cobblemon's PosableState: a model instance's state (aspects, model, pose, age and partial ticks,
// locator poses). Animation time is (age + partial ticks) / 20 seconds.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.api.scheduling.SchedulingTracker;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;

public abstract class PosableState {
    private Set<String> currentAspects = Set.of();
    private PosableModel currentModel;
    private String currentPose;
    private int age;
    private float currentPartialTicks;
    private final Map<String, MatrixWrapper> locatorStates = new HashMap<>();

    /** The entity this state belongs to; null for a state with no entity. */
    public abstract class_1297 getEntity();

    public abstract void updatePartialTicks(float partialTicks);

    public abstract SchedulingTracker getSchedulingTracker();

    public Set<String> getCurrentAspects() {
        return currentAspects;
    }

    public void setCurrentAspects(Set<String> currentAspects) {
        this.currentAspects = currentAspects;
    }

    public void setCurrentModel(PosableModel currentModel) {
        this.currentModel = currentModel;
    }

    public void setPose(String pose) {
        this.currentPose = pose;
    }

    /** Picks the current model's first pose of this type; the stand-in's models have no poses, so none is set. */
    public void setPoseToFirstSuitable(PoseType poseType) {
        if (currentModel != null) this.currentPose = currentModel.firstPoseFor(poseType);
    }

    public void updateAge(int age) {
        this.age = age;
    }

    public void setCurrentPartialTicks(float currentPartialTicks) {
        this.currentPartialTicks = currentPartialTicks;
    }

    public float getAnimationSeconds() {
        return (age + currentPartialTicks) / 20.0F;
    }

    /** Back to the start: age and partial ticks zero. */
    public void reset() {
        this.age = 0;
        this.currentPartialTicks = 0.0F;
    }

    /** The pose of each model locator by name; empty while no model has been posed. */
    public Map<String, MatrixWrapper> getLocatorStates() {
        return locatorStates;
    }
}
