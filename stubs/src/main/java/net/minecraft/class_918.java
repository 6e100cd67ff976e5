// Stand-in for Minecraft's ItemRenderer (intermediary class_918): draws item models. In a draw context's buffers
// the model is the 16x16 item placeholder, laid in the model's unit square through the given matrices (so GUI
// item views show where the item is); elsewhere nothing is drawn.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_918 {
    private static final class_1087 MODEL = new class_1087() {
        @Override
        public boolean method_24304() {
            return false;
        }

        @Override
        public boolean method_4712() {
            return false;
        }
    };

    /** getModel(stack, world, entity, seed). */
    public class_1087 method_4019(class_1799 stack, @Nullable class_1937 world, @Nullable class_1309 entity, int seed) {
        return MODEL;
    }

    /** renderItem(stack, mode, leftHanded, matrices, consumers, light, overlay, model). */
    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                             class_4597 consumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960() || !(consumers instanceof class_4597.class_4598 immediate)) return;
        class_332 target = immediate.target();
        if (target != null) {
            target.paintItemModel(matrices.method_23760().method_23761());
        }
    }
}
