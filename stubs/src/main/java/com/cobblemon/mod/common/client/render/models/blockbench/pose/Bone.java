// Stand-in for Cobblemon's Bone: a part of a posable model.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

public interface Bone {
}
