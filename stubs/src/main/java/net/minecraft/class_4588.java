// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): takes vertices. GUI layers of a draw context's
// buffers paint their quads (see class_4597); every other consumer drops what it is given.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
    /** vertex(matrix, x, y, z). */
    class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

    /** color(argb). */
    class_4588 method_39415(int argb);

    /** normal(entry, x, y, z). */
    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        return this;
    }
}
