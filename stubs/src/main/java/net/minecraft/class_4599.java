// Stand-in for Minecraft's BufferBuilderStorage (intermediary class_4599): the client's vertex buffers. The world's
// entity buffers draw nothing in the stand-in.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598(null);

    /** getEntityVertexConsumers. */
    public class_4597.class_4598 method_23000() {
        return entityVertexConsumers;
    }
}
