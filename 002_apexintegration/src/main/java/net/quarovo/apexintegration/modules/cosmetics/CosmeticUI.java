/*
 * Draws a living entity, with a second entity placed at its riding position, into a GUI at a given
 * pixel position, size and angle. The short overload takes its angles from the shared
 * CosmeticState rotation fields, and the long overload does the drawing. The long overload changes
 * the entity's body, head and view rotations, draws both entities, then writes the saved rotations
 * back.
 */
package net.quarovo.apexintegration.modules.cosmetics;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1309;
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
    public static void renderPlayerInInventory(class_332 guiGraphics, int x, int y, int size, class_1309 livingEntity, class_8113.class_8122 bodyPreview) {
        // The shared pitch is squashed with atan before scaling. For example, the default xRot of
        // -5 gives atan(-0.125) ≈ -0.124, so the entity pitch is about 2.49 and the tilt is about
        // -2.49.
        float xRot = (float) Math.atan(CosmeticState.xRot / 40.0F);
        renderPlayerInInventory(guiGraphics, x, y, size, livingEntity, bodyPreview, CosmeticState.yRot, xRot * -20.0F, xRot * 20.0F, false);
    }

    public static void renderPlayerInInventory(class_332 guiGraphics, int x, int y, int size, class_1309 livingEntity, class_8113.class_8122 bodyPreview, float yRot, float xPercent, float zPercent, boolean aboutMiddle) {
        
        // The early return happens before any entity field is touched, so there is nothing to
        // restore on this path.
        if (class_310.method_1551().method_1561().field_4686 == null) {
            return;
        }

        float finalYRot = yRot; 
        float livingEntityScale = livingEntity.method_55693();
        // Dividing by the entity's own scale keeps the drawn size at `size` pixels. For example, a
        // size of 30 with a scale of 1 gives a factor of 30.
        float scaleFactor = size / livingEntityScale;
        float pixelOffset = 0.0625F;
        // These five values are written back at the end, so the live entity keeps its real facing
        // after the preview is drawn.
        float preYBodyRot = livingEntity.field_6283;
        float preYRot = livingEntity.method_36454();
        float preXrot = livingEntity.method_36455();
        float preYHeadRot0 = livingEntity.field_6259;
        float preYHeadRot = livingEntity.field_6241;

        // both bodyPreview and the living entity need to face the same way
        livingEntity.field_6283 = finalYRot;
        livingEntity.method_36456(finalYRot);
        livingEntity.field_6241 = livingEntity.field_6283;
        livingEntity.field_6259 = livingEntity.field_6283;
        livingEntity.method_36457(xPercent);
        bodyPreview.method_36456(finalYRot);
        bodyPreview.method_36457(0);

        // rendering here
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, 105.0F);
        Quaternionf quaternion = (new Quaternionf()).rotateZ((float)Math.PI);
        // zPercent is in degrees and is converted to radians here. It is then combined after the
        // fixed half turn about Z.
        Quaternionf quaternion1 = (new Quaternionf()).rotateX(zPercent * ((float)Math.PI / 180F));
        quaternion.mul(quaternion1);
        // This is half the entity height plus one sixteenth per unit of scale. For example, a
        // height of 1.8 at scale 1 gives 0.9625.
        Vector3f vector3f = new Vector3f(0.0F, livingEntity.method_17682() / 2.0F + pixelOffset * livingEntityScale, 0.0F);
        // Without aboutMiddle, the lift at the next step happens before the rotation. With
        // aboutMiddle, that lift is 0 and the model is shifted down by f2 after rotating, so the
        // tilt pivots about its middle.
        float f2 = aboutMiddle ? vector3f.y : 0.0F;

        class_4587 posestack = guiGraphics.method_51448();
        posestack.method_22903();
        posestack.method_22904((double)x, (double)y - size, 50.0D);
        posestack.method_22905(scaleFactor, scaleFactor, -scaleFactor);
        posestack.method_46416(vector3f.x, vector3f.y - f2, vector3f.z);
        posestack.method_22907(quaternion);
        posestack.method_46416(0, -f2, 0);

        class_308.method_34742();
        class_898 entityrenderdispatcher = class_310.method_1551().method_1561();
        if (quaternion1 != null) {
            // The dispatcher gets the inverse of the tilt, turned half a turn about Y. quaternion1
            // itself is left unchanged because the conjugate goes into a new Quaternionf.
            entityrenderdispatcher.method_24196(quaternion1.conjugate(new Quaternionf()).rotateY((float)Math.PI));
        }

        // This flag is set back to true after drawing.
        entityrenderdispatcher.method_3948(false);

        RenderSystem.runAsFancy(() -> {
            // render player
            entityrenderdispatcher.method_3954(livingEntity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, posestack, guiGraphics.method_51450(), 15728880);

            // render body at the entity's passenger riding position
            posestack.method_22903();
            // This is the y-difference between the riding position that method_52538 returns for
            // bodyPreview and the entity's own position. The body is raised by this amount
            // relative to the entity.
            double yOffset = livingEntity.method_52538(bodyPreview).method_1020(livingEntity.method_19538()).method_10214();
            posestack.method_22904(0.0d, yOffset, 0.0d);
            entityrenderdispatcher.method_3954(bodyPreview, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, posestack, guiGraphics.method_51450(), 15728880);
            posestack.method_22909();
        });

        guiGraphics.method_51452();
        entityrenderdispatcher.method_3948(true);
        posestack.method_22909();
        class_308.method_24211();

        guiGraphics.method_51448().method_22909();

        // reset
        livingEntity.field_6283 = preYBodyRot;
        livingEntity.method_36456(preYRot);
        livingEntity.method_36457(preXrot);
        livingEntity.field_6259 = preYHeadRot0;
        livingEntity.field_6241 = preYHeadRot;
    }
}
