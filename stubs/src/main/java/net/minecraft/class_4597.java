// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): hands out a consumer per render layer.
// An Immediate (class_4598) made by a draw context paints GUI-layer quads and text onto it; one made for the world
// (class_4599) draws nothing, as 3D rendering is a no-op in the stand-in.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** VertexConsumerProvider.Immediate. */
    class class_4598 implements class_4597 {
        @Nullable
        private final class_332 target;

        class_4598(@Nullable class_332 target) {
            this.target = target;
        }

        /** The draw context it paints on, or null. */
        @Nullable
        class_332 target() {
            return target;
        }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return target != null && layer.isGui() ? new QuadPainter(target) : Discard.INSTANCE;
        }

        /** draw(): nothing is buffered. */
        public void method_22993() {
        }

        /** draw(layer). */
        public void method_22994(class_1921 layer) {
        }
    }

    /** Drops every vertex. */
    final class Discard implements class_4588 {
        static final Discard INSTANCE = new Discard();

        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            return this;
        }

        @Override
        public class_4588 method_39415(int argb) {
            return this;
        }
    }

    /** Collects four vertices at a time and paints each quad in its first vertex's colour. */
    final class QuadPainter implements class_4588 {
        private final class_332 target;
        private final List<Vector3f> corners = new ArrayList<>();
        private int firstColor = 0xFFFFFFFF;

        QuadPainter(class_332 target) {
            this.target = target;
        }

        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            paint();
            corners.add(matrix.transformPosition(new Vector3f(x, y, z)));
            return this;
        }

        @Override
        public class_4588 method_39415(int argb) {
            if (corners.size() == 1) firstColor = argb;
            paint();
            return this;
        }

        private void paint() {
            if (corners.size() < 4) return;
            float[] points = new float[8];
            for (int i = 0; i < 4; i++) {
                points[i * 2] = corners.get(i).x;
                points[i * 2 + 1] = corners.get(i).y;
            }
            target.paintPolygon(new Matrix4f(), points, firstColor);
            corners.clear();
            firstColor = 0xFFFFFFFF;
        }
    }
}
