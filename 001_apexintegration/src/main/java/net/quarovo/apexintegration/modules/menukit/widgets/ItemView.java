package net.quarovo.apexintegration.modules.menukit.widgets;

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
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * Draws a Minecraft item stack inside a {@code size x size} box (default 16, the native
 * sprite). Given a {@link #spin} or a {@link #yaw}, it renders the item's model instead
 * and turns it about the vertical axis.
 */
@Environment(EnvType.CLIENT)
public class ItemView extends Widget {

    public static final AttrTable<ItemView> ATTRS = AttrTable.extend(Widget.ATTRS, ItemView.class)
            .add("size", AttrTable.INT, null, (v, n) -> v.size = n)
            .add("spin", AttrTable.oneOf(Spin.class), null, (v, s) -> v.spin = s)
            .add("decorations", AttrTable.BOOL, null, (v, b) -> v.decorations = b)
            .add("yaw", AttrTable.FLOAT, null, (v, f) -> v.yaw = f)
            .add("fit", AttrTable.BOOL, null, (v, b) -> v.fit = b);

    @Override
    public AttrTable<? extends ItemView> attrs() { return ATTRS; }

    /** Spin mode: off (the flat sprite), spinning while the card is hovered, or always. */
    public enum Spin { OFF, HOVER, ALWAYS }

    private int size = 16;
    private Spin spin = Spin.OFF;
    /** Draws the stack overlay (count, durability bar) over the item. */
    private boolean decorations;
    /** Static turn about the vertical axis (degrees). */
    private float yaw;
    /** Scales to the largest multiple of 8 the cell holds, clamped between 16 and
     *  {@code size}, instead of always drawing at {@code size}. */
    private boolean fit;

    private class_1799 stack;
    private long spinSince = -1;

    public ItemView stack(class_1799 s) {
        this.stack = s;
        return this;
    }

    public ItemView spin(Spin s) {
        this.spin = s;
        return this;
    }

    public ItemView size(int px) {
        this.size = px;
        markDirty();
        return this;
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        // Under fit the item scales to whatever cell the layout hands it, so it measures
        // only the native sprite size.
        return fit ? new Dim(16, 16) : new Dim(size, size);
    }

    @Override
    protected void draw(DrawContext ctx) {
        class_1799 st = stack;
        if (st == null || st.method_7960()) return;

        // Under fit, the cell's smaller side rounds down to a multiple of 8 and then clamps to
        // 16..size. A 40px cell with size 48 gives 40, a scale of 2.5. A 20px cell gives 16, a
        // scale of 1.0.
        float s = fit ? Math.clamp(Math.min(w, h) / 8 * 8, 16, size) / 16.0f : size / 16.0f;

        class_4587 pose = ctx.graphics.method_51448();
        pose.method_22903();
        // The origin moves to the centre of the box, so the 16-unit sprite draws at -8,-8.
        pose.method_46416(x + w / 2.0f, y + h / 2.0f, 0);
        pose.method_22905(s, s, s);

        boolean hovered = containsMouse;
        // Only hover mode walks up the parents, and any Card ancestor under the mouse counts as
        // hovered.
        for (Widget p = this.parent; p != null && !hovered && spin == Spin.HOVER; p = p.parent) {
            if (p instanceof Card) hovered = p.containsMouse;
        }
        boolean spinning = spin == Spin.ALWAYS || (spin == Spin.HOVER && hovered);
        if (!spinning) {
            // Resetting to -1 makes each new spin start from the static yaw instead of jumping to
            // a stale angle.
            spinSince = -1;
        } else if (spinSince < 0) {
            spinSince = ctx.time;
        }

        if (!spinning && yaw == 0) {
            // Flat sprite.
            ctx.graphics.method_51427(st, -8, -8);
        } else {
            // Render the model lifted off the card plane and turn it about Y.
            class_310 client = class_310.method_1551();
            class_1087 model = client.method_1480().method_4019(st, client.field_1687, null, 0);
            boolean flat = !model.method_24304(); // models without side lighting use flat item lighting
            pose.method_22903();
            pose.method_46416(0, 0, 150);
            pose.method_22905(16, -16, 16);
            // The spin term wraps at 14400 time units. Divided by 40 that gives 0 up to 360
            // degrees, one degree per 40 units of ctx.time.
            pose.method_22907(class_7833.field_40716.rotationDegrees(yaw
                    + (spinning ? (ctx.time - spinSince) % 14400L / 40.0f : 0)));
            if (flat) class_308.method_24210(); // flat item lighting
            client.method_1480().method_23179(st, class_811.field_4317, false,
                    pose, ctx.graphics.method_51450(), 0xF000F0,
                    class_4608.field_21444, model);
            ctx.graphics.method_51452(); // flush the buffered model render
            if (flat) class_308.method_24211(); // back to the inventory lighting
            pose.method_22909();
        }
        // This is drawn after the model's pop, so the overlay uses the same centred, scaled space
        // as the flat sprite.
        if (decorations) ctx.graphics.method_51431(DrawContext.font(), st, -8, -8);
        pose.method_22909();
    }
}
