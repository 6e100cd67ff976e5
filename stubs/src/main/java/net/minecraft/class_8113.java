// Stand-in for Minecraft's DisplayEntity (intermediary class_8113): an entity that only shows something,
// with tracked translation, scale and teleport interpolation duration. class_8122 shows an item stack.
package net.minecraft;

import org.joml.Vector3f;

public abstract class class_8113 extends class_1297 {
    private static final class_2940<Integer> field_45114 = class_2945.register(class_8113.class, "TELEPORT_DURATION");
    private static final class_2940<Vector3f> field_42401 = class_2945.register(class_8113.class, "TRANSLATION");
    private static final class_2940<Vector3f> field_42402 = class_2945.register(class_8113.class, "SCALE");

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void defineData(class_2945 tracker) {
        super.defineData(tracker);
        tracker.define(field_45114, 0);
        tracker.define(field_42401, new Vector3f());
        tracker.define(field_42402, new Vector3f(1.0F, 1.0F, 1.0F));
    }

    public static class class_8122 extends class_8113 {
        private static final class_2940<class_1799> field_42423 = class_2945.register(class_8122.class, "ITEM");
        /** The model transformation mode's index (none, hands, head, gui, ...). */
        private static final class_2940<Byte> field_42424 = class_2945.register(class_8122.class, "ITEM_DISPLAY");

        public class_8122(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        @Override
        protected void defineData(class_2945 tracker) {
            super.defineData(tracker);
            tracker.define(field_42423, class_1799.field_8037);
            tracker.define(field_42424, (byte) 0);
        }

        public void method_48897(class_1799 stack) {
            method_5841().method_12778(field_42423, stack);
        }
    }
}
