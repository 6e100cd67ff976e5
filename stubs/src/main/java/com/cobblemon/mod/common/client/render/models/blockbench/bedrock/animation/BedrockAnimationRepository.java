// Stand-in for Cobblemon's BedrockAnimationRepository: the model animations loaded from resource packs. The
// stand-in has no animation data, so no animation is found.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public final class BedrockAnimationRepository {
    public static final BedrockAnimationRepository INSTANCE = new BedrockAnimationRepository();

    private BedrockAnimationRepository() {
    }

    /** The animation in this group, or null when it is not loaded. */
    public BedrockAnimation getAnimationOrNull(String fileName, String animationName) {
        return null;
    }
}
