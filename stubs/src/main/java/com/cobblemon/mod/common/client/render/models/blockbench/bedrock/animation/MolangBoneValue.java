// Stand-in for Cobblemon's MolangBoneValue: a bone's animated offset at a time. The stand-in holds a fixed value
// instead of Molang expressions.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

import com.bedrockk.molang.runtime.MoLangRuntime;

import net.minecraft.class_243;

public class MolangBoneValue {
    private final class_243 value;

    public MolangBoneValue(class_243 value) {
        this.value = value;
    }

    public class_243 resolve(double animationSeconds, MoLangRuntime runtime) {
        return value;
    }
}
