// Stand-in for Minecraft's Item (intermediary class_1792): an item type; its id comes from the item registry.
package net.minecraft;

import java.util.List;
import org.jetbrains.annotations.Nullable;

public class class_1792 implements class_1935 {
    public class_1792(class_1793 settings) {
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** getTranslationKey: "item.namespace.path". */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** getName. */
    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    /** appendTooltip: item types add their own lines; a plain item adds none. */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Item.Settings. */
    public static class class_1793 {
        public class_1793() {
        }
    }

    /** Item.TooltipContext: what a tooltip is built for (the stand-in carries no registry lookup). */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {
        };

        /** create(World). */
        static class_9635 method_59528(@Nullable class_1937 world) {
            return world == null ? field_51353 : new class_9635() {
            };
        }
    }
}
