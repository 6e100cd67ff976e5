// Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of position and normal matrices (joml).
// The draw context applies the top position matrix to everything it paints.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Keeps a deque of position and normal matrix pairs, starting from one identity pair; every
 * transform edits only the top pair, push copies the top and pop discards it, so callers must pair
 * the two calls.
 */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** translate(double...). */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** translate(float...). */
    public void method_46416(float x, float y, float z) {
        stack.peek().position.translate(x, y, z);
    }

    /** scale. */
    public void method_22905(float x, float y, float z) {
        class_4665 entry = stack.peek();
        entry.position.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) entry.normal.scale(-1);
            return;
        }
        float ix = 1 / x, iy = 1 / y, iz = 1 / z;
        float cube = (float) Math.cbrt(ix * iy * iz);
        entry.normal.scale(cube * ix, cube * iy, cube * iz);
    }

    /** multiply(Quaternionf). */
    public void method_22907(Quaternionf rotation) {
        class_4665 entry = stack.peek();
        entry.position.rotate(rotation);
        entry.normal.rotate(rotation);
    }

    /** multiplyPositionMatrix. */
    public void method_34425(Matrix4f matrix) {
        stack.peek().position.mul(matrix);
    }

    /** push. */
    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    /** pop. */
    public void method_22909() {
        stack.pop();
    }

    /** peek. */
    public class_4665 method_23760() {
        return stack.peek();
    }

    /** MatrixStack.Entry: a position matrix and a normal matrix. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        /** getPositionMatrix. */
        public Matrix4f method_23761() {
            return position;
        }
    }
}
