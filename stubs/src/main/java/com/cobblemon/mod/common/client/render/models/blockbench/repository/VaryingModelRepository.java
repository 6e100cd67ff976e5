// Stand-in for Cobblemon's model repository: models, textures and layers per species id. The stand-in has no
// model or texture data, so each id gets a blank model (see PosableModel), no texture (null) and no layers.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    private final Map<class_2960, PosableModel> posers = new HashMap<>();

    private VaryingModelRepository() {
    }

    public synchronized PosableModel getPoser(class_2960 name, PosableState state) {
        return posers.computeIfAbsent(name, id -> new PosableModel());
    }

    /** The texture for these aspects; null, as there is no texture data. */
    public class_2960 getTexture(class_2960 name, PosableState state) {
        return null;
    }

    public Iterable<ModelLayer> getLayers(class_2960 name, PosableState state) {
        return List.of();
    }
}
