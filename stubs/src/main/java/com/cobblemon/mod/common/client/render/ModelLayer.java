// Stand-in for Cobblemon's ModelLayer: an extra texture layer drawn over a model. The stand-in has no model data,
// so there are never any.
package com.cobblemon.mod.common.client.render;

public final class ModelLayer {
    private ModelLayer() {
    }
}
