// Stand-in for Cobblemon's PokemonClientDelegate: the client-side model state of a PokemonEntity; also places
// riders on their seat locators.
package com.cobblemon.mod.common.client.entity;

import com.cobblemon.mod.common.api.scheduling.SchedulingTracker;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;

import net.minecraft.class_1297;

import org.joml.Vector3f;

public class PokemonClientDelegate extends PosableState {
    private final PokemonEntity entity;
    private final SchedulingTracker schedulingTracker = new SchedulingTracker();

    public PokemonClientDelegate(PokemonEntity entity) {
        this.entity = entity;
    }

    @Override
    public PokemonEntity getEntity() {
        return entity;
    }

    @Override
    public void updatePartialTicks(float partialTicks) {
        setCurrentPartialTicks(partialTicks);
    }

    @Override
    public SchedulingTracker getSchedulingTracker() {
        return schedulingTracker;
    }

    /** One client tick of the entity; the stand-in's states take their age from the renderer, so nothing changes. */
    public void tick(PokemonEntity entity) {
    }

    /** The seat locator of a passenger: the form's seat at the passenger's index; null when there is none. */
    public String getSeatLocator(class_1297 passenger) {
        int index = entity.method_5685().indexOf(passenger);
        List<String> seats = entity.getRideProp().getSeats();
        return index >= 0 && index < seats.size() ? seats.get(index) : null;
    }

    /** Moves a passenger to its seat locator's position (relative to the mount) when the model has that locator. */
    public void positionRider(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        String seat = getSeatLocator(passenger);
        MatrixWrapper locator = seat == null ? null : getLocatorStates().get(seat);
        if (locator == null) return;
        Vector3f offset = locator.getMatrix().getTranslation(new Vector3f());
        positionUpdater.accept(passenger, entity.method_23317() + offset.x, entity.method_23318() + offset.y,
                entity.method_23321() + offset.z);
    }
}
