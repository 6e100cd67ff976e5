// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922): an entity renderer with a model.
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> {
    /** model. */
    protected M field_4737;

    public class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    /** hasLabel: every entity but the own player is named, unless names are hidden. */
    protected boolean method_4055(T entity) {
        return class_310.method_1498() && entity != class_310.method_1551().field_1724;
    }

    /** getShadowRadius(living entity). */
    protected float method_55832(class_1309 entity) {
        return super.method_55831(entity);
    }

    /** getRenderLayer(entity, showBody, translucent, showOutline); the stand-in draws no world, so no layer. */
    protected class_1921 method_24302(T entity, boolean showBody, boolean translucent, boolean showOutline) {
        return null;
    }
}
