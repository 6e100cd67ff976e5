// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): draws entities. No world is rendered in
// the stand-in, so there is no camera and entities draw nothing.
package net.minecraft;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

public class class_898 {
    /** camera: set while the world renders; null in the stand-in. */
    @Nullable
    public class_4184 field_4686;
    private Quaternionf rotation = new Quaternionf();
    private boolean renderShadows = true;

    /** setRotation. */
    public void method_24196(Quaternionf rotation) {
        this.rotation = rotation;
    }

    /** getRotation. */
    public Quaternionf method_24197() {
        return rotation;
    }

    /** setRenderShadows. */
    public void method_3948(boolean renderShadows) {
        this.renderShadows = renderShadows;
    }

    /** getSquaredDistanceToCamera: 0 without a camera. */
    public double method_23168(class_1297 entity) {
        if (field_4686 == null) return 0.0;
        class_243 camera = field_4686.method_19326();
        class_243 pos = entity.method_19538();
        double dx = pos.field_1352 - camera.field_1352;
        double dy = pos.field_1351 - camera.field_1351;
        double dz = pos.field_1350 - camera.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** render(entity, x, y, z, yaw, tickDelta, matrices, consumers, light): nothing is drawn. */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
                                                   class_4587 matrices, class_4597 consumers, int light) {
    }
}
