/*
 * A posable animation state that no entity owns, used to drive the crystal and crown models. It
 * starts in the "idle" pose, returns null for its entity, and keeps its own scheduling tracker. It
 * takes partial ticks as given, because the renderer's clock computes them.
 */
package net.quarovo.apexintegration.modules.tera;

import com.cobblemon.mod.common.api.scheduling.SchedulingTracker;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class TeraModelState extends PosableState {
    private final SchedulingTracker schedulingTracker = new SchedulingTracker();

    public TeraModelState() {
        this.setPose("idle");
    }

    @Nullable
    @Override
    public class_1297 getEntity() {
        return null;
    }

    @Override
    public void updatePartialTicks(float partialTicks) {
        this.setCurrentPartialTicks(partialTicks);
    }

    @NotNull
    @Override
    public SchedulingTracker getSchedulingTracker() {
        return this.schedulingTracker;
    }
}
