// Stand-in for Cobblemon's PosableModel: a model that states pose and animate. The stand-in has no model data:
// its models have no parts and no poses, animating and rendering do nothing, and the profile transform is the
// identity (scale 1, no translation).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.PoseType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public class PosableModel {
    private final Bone rootPart = new Bone() {
    };
    private RenderContext context;
    private class_4597 bufferProvider;

    public Bone getRootPart() {
        return rootPart;
    }

    public void setContext(RenderContext context) {
        this.context = context;
    }

    public void setBufferProvider(class_4597 bufferProvider) {
        this.bufferProvider = bufferProvider;
    }

    public float getProfileScale() {
        return 1.0F;
    }

    public class_243 getProfileTranslation() {
        return class_243.field_1353;
    }

    /** The first pose of this type; null, since the stand-in's models have no poses. */
    public String firstPoseFor(PoseType poseType) {
        return null;
    }

    public void applyAnimations(class_1297 entity, PosableState state, float limbSwing, float limbSwingAmount,
                                float ageInTicks, float headYaw, float headPitch) {
    }

    /** Runs the body with the layers set up; with no layers that is just running it. */
    public void withLayerContext(class_4597 buffer, PosableState state, Iterable<ModelLayer> layers, Function0<Unit> body) {
        body.invoke();
    }

    public void render(RenderContext context, class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay,
                       int color) {
    }

    /** Puts every part back in its default pose; there are no parts. */
    public void setDefault() {
    }
}
