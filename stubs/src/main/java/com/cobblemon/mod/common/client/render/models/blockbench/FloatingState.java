// Stand-in for Cobblemon's FloatingState: a model state with no entity (GUI previews, shoulder Pokémon).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.api.scheduling.SchedulingTracker;

import net.minecraft.class_1297;

public class FloatingState extends PosableState {
    private final SchedulingTracker schedulingTracker = new SchedulingTracker();

    @Override
    public class_1297 getEntity() {
        return null;
    }

    @Override
    public void updatePartialTicks(float partialTicks) {
        setCurrentPartialTicks(partialTicks);
    }

    @Override
    public SchedulingTracker getSchedulingTracker() {
        return schedulingTracker;
    }
}
