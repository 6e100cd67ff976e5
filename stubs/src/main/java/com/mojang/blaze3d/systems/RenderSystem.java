// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d.systems): the little render state the stand-in keeps.
// The scissor box (framebuffer px, origin bottom-left like GL) and the shader colour are read by the draw context
// (net.minecraft.class_332) when it paints; blending, depth and textures are plain no-ops.
package com.mojang.blaze3d.systems;

import net.minecraft.class_8251;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static boolean scissorEnabled;
    private static int scissorX, scissorY, scissorWidth, scissorHeight;
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static class_8251 vertexSorting = class_8251.field_43361;

    private RenderSystem() {
    }

    public static void enableScissor(int x, int y, int width, int height) {
        scissorEnabled = true;
        scissorX = x;
        scissorY = y;
        scissorWidth = Math.max(0, width);
        scissorHeight = Math.max(0, height);
    }

    public static void disableScissor() {
        scissorEnabled = false;
    }

    /** Stand-in helper: the scissor box {x, y, width, height} (GL convention), or null when off. */
    public static int[] scissorBox() {
        return scissorEnabled ? new int[] {scissorX, scissorY, scissorWidth, scissorHeight} : null;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void bindTexture(int texture) {
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static class_8251 getVertexSorting() {
        return vertexSorting;
    }

    public static void setProjectionMatrix(Matrix4f matrix, class_8251 sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    /** Runs the task (the stand-in has no graphics mode to switch). */
    public static void runAsFancy(Runnable task) {
        task.run();
    }
}
