// Stand-in for Cobblemon's MatrixWrapper: the pose of one model locator (a transform matrix).
package com.cobblemon.mod.common.client.render;

import org.joml.Matrix4f;

public final class MatrixWrapper {
    private final Matrix4f matrix = new Matrix4f();

    public Matrix4f getMatrix() {
        return matrix;
    }
}
