/*
 * Draws a living entity and a companion armor stand into a GUI at a chosen yaw and head tilt. The
 * short overload takes its tilt from CosmeticState.xRot and its yaw from CosmeticState.yRot. The
 * long overload briefly overwrites the rotations of both entities and builds a pose transform. It
 * then renders both with method_3948(false) set, and finally restores the pose stack, the lighting
 * and the entity's saved rotations.
 */
package net.quarovo.apexintegration.modules.cosmetics;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_8113;
import net.minecraft.class_898;
import net.quarovo.apexintegration.modules.cosmetics.models.CosmeticState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class CosmeticUI {
    public static void renderPlayerInInventory(class_332 guiGraphics, int offsetX, int offsetY, int modelScale, class_1309 entity, class_8113.class_8122 armorStand) {
        // atan keeps the tilt bounded: with the default xRot of -5, rot = atan(-0.125) ≈ -0.124,
        // which gives a head X rotation of about 2.49 and an X-axis angle of about -2.49 degrees.
        float rot = (float) Math.atan(CosmeticState.xRot / 40.0F);
        renderPlayerInInventory(guiGraphics, offsetX, offsetY, modelScale, entity, armorStand, CosmeticState.yRot, rot * -20.0F, rot * 20.0F, false);
    }

    public static void renderPlayerInInventory(class_332 guiGraphics, int offsetX, int offsetY, int modelScale, class_1309 entity, class_8113.class_8122 armorStand, float yRot, float headRotXRotDeg, float headRotYRotDeg, boolean flipY) {
        // The entity's five rotation values are captured here and written back at the end, so the
        // override only lasts for this draw.
        float rotY = yRot;
        float entityScale = entity.method_55693();
        // scaleFactor cancels the entity's own scale: modelScale 30 with method_55693() = 1.0
        // gives 30 and with 2.0 gives 15, so the drawn size stays near modelScale.
        float scaleFactor = (float) modelScale / entityScale;
        float pixel = 0.0625F;
        float preYBodyRot = entity.field_6283;
        float preYRot = entity.method_36454();
        float preXRot = entity.method_36455();
        float preYHeadRot0 = entity.field_6259;
        float preYHeadRot = entity.field_6241;
        entity.field_6283 = rotY;
        entity.method_36456(rotY);
        // Both head-yaw fields copy the body yaw so the head faces the way the body does; only the
        // pitch takes headRotXRotDeg.
        entity.field_6241 = entity.field_6283;
        entity.field_6259 = entity.field_6283;
        entity.method_36457(headRotXRotDeg);
        armorStand.method_36456(rotY);
        armorStand.method_36457(0f);
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 105.0F);
        Quaternionf quaternionf = (new Quaternionf()).rotateZ((float) Math.PI);
        Quaternionf quaternionf2 = (new Quaternionf()).rotateX(headRotYRotDeg * ((float) Math.PI / 180F));
        quaternionf.mul(quaternionf2);
        // vector3f.y sits one pixel (1/16, scaled by the entity's scale) above half the height:
        // height 1.8 at scale 1 gives 0.9625.
        Vector3f vector3f = new Vector3f(0.0F, entity.method_17682() / 2.0F + pixel * entityScale, 0.0F);
        // With flipY the first translation becomes 0 and a -pivot shift follows the rotation, so
        // the model turns about that mid-height point instead of about its base.
        float pivot = flipY ? vector3f.y : 0.0F;
        class_4587 poseMatrix = guiGraphics.method_51448();
        poseMatrix.method_22903();
        poseMatrix.method_22904(offsetX, (double) offsetY - modelScale, 50.0D);
        poseMatrix.method_22905(scaleFactor, scaleFactor, (float)-scaleFactor);
        poseMatrix.method_46416(vector3f.x, vector3f.y - pivot, vector3f.z);
        poseMatrix.method_22907(quaternionf);
        poseMatrix.method_46416(0.0F, -pivot, 0.0F);
        class_308.method_34742();
        class_898 entityRenderDispatcher = class_310.method_1551().method_1561();
        if (quaternionf2 != null) {
            entityRenderDispatcher.method_24196(quaternionf2.conjugate(new Quaternionf()).rotateY((float) Math.PI));
        }

        entityRenderDispatcher.method_3948(false);
        RenderSystem.runAsFancy(() -> {
            entityRenderDispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, poseMatrix, guiGraphics.method_51450(), 15728880);
            poseMatrix.method_22903();
            // Only the Y part of the stand's offset from the entity (method_52538 minus
            // method_19538) is applied, so the stand moves up or down but never sideways.
            class_243 pos = entity.method_52538(armorStand).method_1020(entity.method_19538());
            poseMatrix.method_22904(0.0, pos.method_10214(), 0.0);
            entityRenderDispatcher.method_3954(armorStand, 0.0, 0.0, 0.0, 0.0F, 1.0F, poseMatrix, guiGraphics.method_51450(), 15728880);
            poseMatrix.method_22909();
        });
        // The three method_22903 calls are matched by three method_22909 calls in reverse order,
        // which leaves the GUI pose stack as it was on entry.
        guiGraphics.method_51452();
        entityRenderDispatcher.method_3948(true);
        poseMatrix.method_22909();
        class_308.method_24211();
        guiGraphics.method_51448().method_22909();
        entity.field_6283 = preYBodyRot;
        entity.method_36456(preYRot);
        entity.method_36457(preXRot);
        entity.field_6259 = preYHeadRot0;
        entity.field_6241 = preYHeadRot;
    }
}
