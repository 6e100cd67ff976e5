// Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with body/head turn, a walk
// animation, a scale and equipment slots.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    public float field_6283;
    public float field_6241;
    public float field_6259;
    public float field_6251;
    public final class_8080 field_42108 = new class_8080();
    private final Map<class_1304, class_1799> equipment = new HashMap<>();

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    /** Size multiplier of the model; the scale attribute's default is 1. */
    public float method_55693() {
        return 1.0F;
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }
}
