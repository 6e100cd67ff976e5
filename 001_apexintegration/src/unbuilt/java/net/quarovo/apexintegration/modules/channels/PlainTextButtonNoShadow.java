/*
 * A button that draws its label as plain text in one of two colors and underlines it while it is
 * selected or while method_25367() is true. The selected flag is its only mutable state, and
 * method_48579 reads it on each draw.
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

public class PlainTextButtonNoShadow extends class_4185 {
    private static final int SELECTED_COLOR = 16777215;
    private static final int UNSELECTED_COLOR = 6184542;
    private final class_327 font;
    private final class_2561 message;
    private final class_2561 underlinedMessage;
    private boolean selected;

    /**
     * message is the given component with its style passed through method_27703(null), and
     * underlinedMessage adds class_2583.field_24360 with method_30938(true) on top of it; building
     * both once means drawing only has to pick between them.
     */
    public PlainTextButtonNoShadow(int i, int j, int k, int l, class_2561 component, class_4185.class_4241 onPress, class_327 font) {
        super(i, j, k, l, component, onPress, field_40754);
        this.font = font;
        this.message = component.method_27661().method_27694((style) -> {
            return style.method_27703((class_5251)null);
        });
        this.underlinedMessage = class_2564.method_10889(this.message.method_27661(), class_2583.field_24360.method_30938(true));
    }

    public void setSelected(boolean bl) {
        this.selected = bl;
    }

    public void method_48579(class_332 guiGraphics, int i, int j, float f) {
        // Color depends on selection alone, while underlining also depends on method_25367(), so a
        // button that is hovered but not selected is underlined yet stays 6184542 (0x5E5E5E).
        class_2561 component = !this.selected && !this.method_25367() ? this.message : this.underlinedMessage;
        int color = this.selected ? 16777215 : 6184542;
        // Alpha is field_22765 scaled by 255 through class_3532.method_15386 and shifted into the
        // top byte: field_22765 = 1.0 gives 255 << 24, which turns selected 0xFFFFFF into
        // 0xFFFFFFFF.
        guiGraphics.method_51439(this.font, component, this.method_46426(), this.method_46427(), color | class_3532.method_15386(this.field_22765 * 255.0F) << 24, false);
    }

    /**
     * Returns null for every navigation event, so this button never supplies a focus result.
     */
    @Nullable
    public class_8016 method_48205(class_8023 focusNavigationEvent) {
        return null;
    }
}
