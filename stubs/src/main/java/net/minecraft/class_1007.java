// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007): draws players (nothing in the stand-in).
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591<>(slim), 0.5F);
    }

    @Override
    protected void method_4213(class_742 entity, class_2561 text, class_4587 matrices, class_4597 consumers, int light,
                               float tickDelta) {
    }
}
