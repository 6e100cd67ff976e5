// Stand-in for Cobblemon's BedrockAnimation: a loaded model animation and its length in seconds.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public final class BedrockAnimation {
    private final double animationLength;

    public BedrockAnimation(double animationLength) {
        this.animationLength = animationLength;
    }

    public double getAnimationLength() {
        return animationLength;
    }
}
