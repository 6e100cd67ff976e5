// Stand-in for Minecraft's ModelPart (intermediary class_630): a model part with cuboids and children, each with
// its own pivot transform (here only a translation).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class class_630 {
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;
    /** pivotX, pivotY, pivotZ. */
    public float field_3657;
    public float field_3656;
    public float field_3655;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = List.copyOf(cuboids);
        this.children = new LinkedHashMap<>(children);
    }

    /** forEachCuboid(matrices, visitor): every cuboid with its part's matrix and path. */
    public void method_35745(class_4587 matrices, class_6229 visitor) {
        visit(matrices, visitor, "");
    }

    private void visit(class_4587 matrices, class_6229 visitor, String path) {
        matrices.method_22903();
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        for (int i = 0; i < cuboids.size(); i++) {
            visitor.visit(matrices.method_23760(), path, i, cuboids.get(i));
        }
        for (Map.Entry<String, class_630> child : children.entrySet()) {
            child.getValue().visit(matrices, visitor, path + "/" + child.getKey());
        }
        matrices.method_22909();
    }

    /** ModelPart.CuboidVisitor. */
    @FunctionalInterface
    public interface class_6229 {
        void visit(class_4587.class_4665 matrix, String path, int index, class_628 cuboid);
    }

    /** ModelPart.Cuboid: a box from min to max (model pixels). */
    public static final class class_628 {
        /** minX, minY, minZ, maxX, maxY, maxZ. */
        public final float field_3645;
        public final float field_3644;
        public final float field_3643;
        public final float field_3648;
        public final float field_3647;
        public final float field_3646;

        public class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.field_3645 = minX;
            this.field_3644 = minY;
            this.field_3643 = minZ;
            this.field_3648 = maxX;
            this.field_3647 = maxY;
            this.field_3646 = maxZ;
        }
    }
}
