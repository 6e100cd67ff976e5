// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a clickable button that runs its press action.
// It draws a flat placeholder for its sprite and its message centred on it (grey while inactive).
package net.minecraft;

import java.util.function.Supplier;

/**
 * In this stub the constructor drops the narration supplier it is given, while Minecraft's
 * ButtonWidget keeps it and uses it to build the button's narration.
 */
public class class_4185 extends class_339 {
    /** DEFAULT_NARRATION_SUPPLIER. */
    protected static final class_7841 field_40754 = Supplier::get;

    private static final class_2960 SPRITE = class_2960.method_60655("minecraft", "widget/button");
    private static final class_2960 SPRITE_DISABLED = class_2960.method_60655("minecraft", "widget/button_disabled");
    private static final class_2960 SPRITE_HIGHLIGHTED = class_2960.method_60655("minecraft", "widget/button_highlighted");

    protected final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress,
                         class_7841 narrationSupplier) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder. */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** onPress. */
    public void method_25306() {
        onPress.onPress(this);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_2960 sprite = !field_22763 ? SPRITE_DISABLED : method_25367() ? SPRITE_HIGHLIGHTED : SPRITE;
        context.method_52706(sprite, method_46426(), method_46427(), method_25368(), method_25364());
        int alpha = Math.round(field_22765 * 255) << 24;
        drawMessage(context, class_310.method_1551().field_1772, (field_22763 ? 0xFFFFFF : 0xA0A0A0) | alpha);
    }

    /** ButtonWidget.PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget.NarrationSupplier. */
    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> textSupplier);
    }

    /** ButtonWidget.Builder: 150x20 at 0,0 unless told otherwise. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** size. */
        public class_7840 method_46437(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** dimensions. */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            return method_46437(width, height);
        }

        /** build. */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress, field_40754);
        }
    }
}
