package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A colour cell: a 1px border around a flat fill, a gradient through
 * {@link #stops}, or an item, with an optional selection or hover ring.
 *
 * <p>Fires {@code onClick} on a left click when selectable.
 */
@Environment(EnvType.CLIENT)
public class Swatch extends Widget {

    public static final AttrTable<Swatch> ATTRS =
        AttrTable.extend(Widget.ATTRS, Swatch.class)
            .add("colour", AttrTable.COLOUR, null, (w, v) -> ((Swatch) w).colour = v)
            .add("size", AttrTable.PAIR, null, (w, v) -> ((Swatch) w).size = v)
            .add("selectable", AttrTable.BOOL, null, (w, v) -> ((Swatch) w).selectable = v);

    private int colour = 0xFFFFFFFF;   // 0xAARRGGBB
    private int[] stops;               // gradient stops, 0xAARRGGBB — beats colour
    /**
     * A non-empty item takes priority over both stops and colour.
     */
    private class_1799 stack = class_1799.field_8037;  // EMPTY: the fill rules
    private Dim size = new Dim(14, 14);

    private boolean selectable;
    private boolean selected;
    private Consumer<Click> onClick;

    private int outline;
    private int white;
    private int cyan;

    @Override
    public AttrTable<? extends Swatch> attrs() { return ATTRS; }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        this.outline = theme.colour("outline");
        this.white = theme.colour("white");
        this.cyan = theme.colour("cyan");
    }

    /** The cell's opaque fill colour. */
    public Swatch colour(int argb) {
        // Any alpha in argb is dropped; the fill is always opaque.
        this.colour = DrawContext.opaque(argb);
        // A flat colour replaces any gradient set before.
        this.stops = null;
        return this;
    }

    /** Paint a smooth gradient through these stops instead of a flat fill. */
    public Swatch stops(int[] stops) {
        // The array is kept as given, so later edits to it show on the next draw.
        this.stops = stops;
        return this;
    }

    /** Paint this item scaled to fill the cell inside the border. */
    public Swatch stack(class_1799 stack) {
        this.stack = stack;
        return this;
    }

    public Swatch selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /** Whether the cell reacts to clicks and shows a hover ring. */
    public Swatch selectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public Swatch onClick(Consumer<Click> onClick) {
        this.onClick = onClick;
        return this;
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        return this.size;
    }

    @Override
    protected void draw(DrawContext ctx) {
        // The whole cell is filled with the outline colour; the content drawn below covers all but
        // the 1 px edge.
        ctx.fill(this.x, this.y, this.w, this.h, this.outline);                 // border
        if (!this.stack.method_7960()) {
            class_4587 pose = ctx.graphics.method_51448();
            pose.method_22903();
            pose.method_46416(this.x + 1, this.y + 1, 0);   // 16px art in the w×h cell
            // Item art is 16 px. An 18×18 cell scales it by 16/16 = 1; a 14×14 cell by 12/16 =
            // 0.75.
            pose.method_22905((this.w - 2) / 16f, (this.h - 2) / 16f, 1);
            ctx.graphics.method_51427(this.stack, 0, 0);
            pose.method_22909();
        } else if (this.stops != null && this.stops.length >= 2) {
            // Dividing by w − 3 makes the last column (col w − 3) land exactly on the last stop.
            // With w 14 there are 12 columns, and col 11 gives 11/11.
            int inner = Math.max(1, this.w - 3);   // columns 1..w-2
            for (int col = 0; col < this.w - 2; col++) {
                float pos = col / (float) inner * (this.stops.length - 1);
                // seg is capped so the last column uses the final segment with t = 1 instead of
                // indexing past the array.
                int seg = Math.min((int) pos, this.stops.length - 2);
                float t = pos - seg;
                int from = this.stops[seg], to = this.stops[seg + 1];
                // Each channel is interpolated separately. Stop alpha is ignored, and every column
                // is drawn opaque.
                int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
                int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
                int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
                ctx.fill(this.x + 1 + col, this.y + 1, 1, this.h - 2, 0xFF000000 | (r << 16) | (g << 8) | b);
            }
        } else {
            // With a single stop, that stop fills the cell, made opaque.
            ctx.fill(this.x + 1, this.y + 1, this.w - 2, this.h - 2,
                this.stops == null ? this.colour : DrawContext.opaque(this.stops[0]));
        }
        // With an item painted, lift the rings above the item render.
        class_4587 pose = ctx.graphics.method_51448();
        // This push is balanced by the pop at the end, so the z lift does not leak into later
        // widgets.
        pose.method_22903();
        // The 300 z lift applies only when an item was drawn, so the rings render above it.
        if (!this.stack.method_7960()) pose.method_46416(0, 0, 300);
        if (this.selected) {
            ctx.outline(this.x, this.y, this.w, this.h, this.white);          // outer ring
            ctx.outline(this.x + 1, this.y + 1, this.w - 2, this.h - 2, this.cyan);   // inner ring
        } else if (this.selectable && this.containsMouse) {
            ctx.outline(this.x, this.y, this.w, this.h, this.white);          // hover ring
        }
        pose.method_22909();
    }

    @Override
    public boolean mouseDown(Click click) {
        // Only a left press on a selectable swatch is consumed.
        return this.selectable && click.button() == 0;   // consume the press
    }

    @Override
    public void click(Click click) {
        this.playSound();
        if (this.onClick != null) this.onClick.accept(click);
    }

}
