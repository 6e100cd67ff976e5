// Stand-in for Minecraft's AbstractNbtNumber (intermediary class_2514): a numeric NBT element.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    /** numberValue. */
    public abstract Number method_10702();

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Unlike Minecraft's ==, NaN equals NaN; 0.0 differs from -0.0.
        return o != null && o.getClass() == getClass() && method_10702().equals(((class_2514) o).method_10702());
    }

    @Override
    public int hashCode() {
        return method_10702().hashCode();
    }

    @Override
    public String toString() {
        return toSnbt();
    }
}
