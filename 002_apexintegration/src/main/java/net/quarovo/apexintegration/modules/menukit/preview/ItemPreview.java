package net.quarovo.apexintegration.modules.menukit.preview;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * Renders an item stack as a 3D model that can be turned and zoomed, or as a
 * colour swatch when the stack has colour stops (see {@link Swatch}).
 */
@Environment(EnvType.CLIENT)
public class ItemPreview extends PreviewBox {

    /**
     * The spin attribute takes one of the ItemView.Spin values, and its setter casts the target to
     * ItemPreview.
     */
    public static final AttrTable<ItemPreview> ATTRS =
            AttrTable.extend(PreviewBox.ATTRS, ItemPreview.class)
                    .add("spin", AttrTable.oneOf(ItemView.Spin.class), null,
                            (target, value) -> ((ItemPreview) target).spin = value);

    /** Fraction of the smaller side an item is drawn at. */
    private static final float FIT = 0.7f;

    private ItemView.Spin spin = ItemView.Spin.OFF;
    private class_1799 stack;

    @Override
    public AttrTable<? extends ItemPreview> attrs() {
        return ATTRS;
    }

    public ItemPreview stack(class_1799 stack) {
        this.stack = stack;
        return this;
    }

    @Override
    protected void drawModel(DrawContext ctx) {
        // Nothing is drawn for a null stack or when method_7960 holds.
        if (stack == null || stack.method_7960()) {
            return;
        }

        // Example: a 40x60 box at zoom 1 gives 40 * 0.7 = 28 pixels.
        float size = Math.min(w, h) * FIT * zoom;

        // Stacks with colour stops are painted as a swatch instead of a model
        int[] stops = Swatch.stopsOf(stack);
        if (stops != null) {
            // Rounded so the swatch is a whole-pixel square; the integer halving below can leave
            // it up to one pixel off centre.
            int side = Math.round(size);

            Swatch.paintStops(ctx,
                    x + (w - side) / 2, y + (h - side) / 2, side, side, stops);
            return;
        }

        class_310 client = class_310.method_1551();
        class_1087 model = client.method_1480()
                .method_4019(stack, client.field_1687, null, 0);

        boolean flat = !model.method_24304();
        boolean spinning = spin == ItemView.Spin.ALWAYS
                || (spin == ItemView.Spin.HOVER && containsMouse);

        class_4587 pose = ctx.graphics.method_51448();
        pose.method_22903();
        pose.method_46416(x + w / 2f, y + h / 2f, 150);

        // The negative y scale turns the model upright, as screen y grows downwards.
        pose.method_22905(size, -size, size);
        pose.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        // Spin adds ctx.time % 14400 / 40 degrees, from 0 to just under 360, so it makes one full
        // turn every 14400 time units; a time of 7200 gives 180.
        pose.method_22907(class_7833.field_40716.rotationDegrees(yaw + (spinning ? ctx.time % 14400L / 40f : 0f)));

        // Models without block light are lit as flat items
        if (flat) {
            class_308.method_24210();
        }

        client.method_1480().method_23179(stack, class_811.field_4317,
                false, pose, ctx.graphics.method_51450(),
                15728880, class_4608.field_21444, model);

        // Flushed before the flat lighting is switched back, so the buffered model is drawn with
        // it.
        ctx.graphics.method_51452();
        if (flat) {
            class_308.method_24211();
        }

        // This pops the push made above; every path that pushes reaches this line.
        pose.method_22909();
    }
}
