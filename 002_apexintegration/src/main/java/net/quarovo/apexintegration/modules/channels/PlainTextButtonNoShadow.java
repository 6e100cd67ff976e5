/*
 * The constructor prepares two copies of the label with their own color removed, one also styled
 * through method_30938(true). method_48579 chooses a copy and one of two colors from the selected
 * flag, which only setSelected changes. method_48205 always returns null.
 */
package net.quarovo.apexintegration.modules.channels;

import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_5251;
import net.minecraft.class_8016;
import net.minecraft.class_8023;

import org.jetbrains.annotations.Nullable;

// A button drawn as a plain, shadowless text label whose color switches with selection,
// underlined while selected or hovered.
public class PlainTextButtonNoShadow extends class_4185 {
    private static final int SELECTED_COLOR = 0xFFFFFF;
    /**
     * Both colors are bare RGB with a zero top byte; the alpha byte is added at draw time from
     * field_22765.
     */
    private static final int UNSELECTED_COLOR = 0x5E5E5E;

    private final class_327 font;
    private final class_2561 message;
    private final class_2561 underlinedMessage;
    private boolean selected;

    public PlainTextButtonNoShadow(int x, int y, int width, int height, class_2561 component, class_4185.class_4241 onPress, class_327 font) {
        super(x, y, width, height, component, onPress, field_40754);
        this.font = font;
        // Drop the component's own color so the render color applies.
        this.message = component.method_27661().method_27694(style -> style.method_27703((class_5251) null));
        // Built from a copy of the already colorless message, so this variant also takes the draw
        // color.
        this.underlinedMessage = class_2564.method_10889(this.message.method_27661(), class_2583.field_24360.method_30938(true));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hover alone switches to the styled copy but keeps UNSELECTED_COLOR; only selection
        // changes the color.
        class_2561 renderMessage = (this.selected || this.method_25367()) ? this.underlinedMessage : this.message;
        int color = this.selected ? SELECTED_COLOR : UNSELECTED_COLOR;
        // field_22765 is multiplied by 255, passed through method_15386 and shifted into the top
        // byte. Example: 1.0 gives 255 << 24, so a selected label draws as 0xFFFFFFFF.
        guiGraphics.method_51439(
                this.font,
                renderMessage,
                this.method_46426(),
                this.method_46427(),
                color | class_3532.method_15386(this.field_22765 * 255) << 24,
                false
        );
    }

    @Nullable
    @Override
    public class_8016 method_48205(class_8023 focusNavigationEvent) {
        return null;
    }
}
