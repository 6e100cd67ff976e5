// Stand-in for Cobblemon's FirstPersonRecallBallRenderer: the Poké Ball shown in first person while recalling.
// World rendering is a no-op in the stand-in, so nothing is drawn.
package com.cobblemon.mod.common.client.render.player;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

public class FirstPersonRecallBallRenderer {
    /** Returns whether a ball was drawn. */
    public boolean render(class_4587 poseStack, class_4597 buffers, int packedLight, float partialTicks) {
        return false;
    }
}
