package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_5251;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A small colour box: a themed outline frames a solid fill of {@code colour}, a left-to-right gradient of {@link #stops}, or an item {@link #stack} drawn in place of the fill.
 *
 * <p>{@code selectable="true"} highlights the swatch under the mouse and lets it be clicked; a {@code selected} swatch gets a two-tone frame.</p>
 *
 * <p>{@link #stopsOf} reads gradient stops from a stack's {@code menukit_swatch} custom data, a comma-separated list of hex colours.</p>
 */
@Environment(EnvType.CLIENT)
public class Swatch extends Widget {
    public static final AttrTable<Swatch> ATTRS = AttrTable.extend(Widget.ATTRS, Swatch.class)
            .add("colour", AttrTable.COLOUR, null, (s, v) -> ((Swatch) s).colour = v)
            .add("size", AttrTable.PAIR, null, (s, v) -> ((Swatch) s).size = v)
            .add("selectable", AttrTable.BOOL, null, (s, v) -> ((Swatch) s).selectable = v);

    /** Custom-data key holding comma-separated hex gradient stops. */
    private static final String STOPS_KEY = "menukit_swatch";

    /**
     * The default fill is white until colour is set.
     */
    private int colour = 0xFFFFFFFF;
    private int[] stops;
    private class_1799 stack = class_1799.field_8037;
    private Dim size = new Dim(14, 14);
    private boolean selectable;
    private boolean selected;

    private Consumer<Click> onClick;

    private int outline;
    private int white;
    private int cyan;

    @Override
    public AttrTable<? extends Swatch> attrs() {
        return ATTRS;
    }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        outline = theme.colour("outline");
        white = theme.colour("white");
        cyan = theme.colour("cyan");
    }

    /** The colour to fill the swatch with ({@code 0xAARRGGBB}; alpha is forced opaque). Clears any gradient. */
    public Swatch colour(int argb) {
        this.colour = DrawContext.opaque(argb);
        this.stops = null;
        return this;
    }

    /** A gradient fill, drawn left to right. */
    public Swatch stops(int[] argb) {
        // The array is kept as given. It needs at least one stop, and the alpha of each stop is
        // replaced with opaque when drawn.
        this.stops = argb;
        return this;
    }

    /** Shows {@code stack} instead of a fill. */
    public Swatch stack(class_1799 stack) {
        this.stack = stack;
        return this;
    }

    public Swatch selected(boolean selected) { this.selected = selected; return this; }
    public Swatch selectable(boolean selectable) { this.selectable = selectable; return this; }
    public Swatch onClick(Consumer<Click> onClick) { this.onClick = onClick; return this; }

    /**
     * The gradient stops a stack carries in its {@code menukit_swatch} custom data, or null when it has none or none parse.
     */
    public static int[] stopsOf(class_1799 stack) {
        // A null stack, or one without the key, yields null.
        class_9279 data = stack == null ? null : stack.method_57824(class_9334.field_49628);
        if (data == null || !data.method_57450(STOPS_KEY)) return null;
        // Entries that fail to parse are dropped and the rest are forced opaque. For example,
        // "#FF0000, junk" gives one stop.
        int[] out = Arrays.stream(data.method_57461().method_10558(STOPS_KEY).split(","))
                .map(s -> class_5251.method_27719(s.trim()).result()).flatMap(Optional::stream)
                .mapToInt(c -> 0xFF000000 | c.method_27716()).toArray();
        // null rather than an empty array, so callers never receive zero stops.
        return out.length == 0 ? null : out;
    }

    /** Draws {@code stops} left to right, blended linearly between neighbours, inside the given rect. */
    public static void paintStops(DrawContext ctx, int x, int y, int w, int h, int[] stops) {
        // A single stop paints a solid fill. stops[0] means an empty array is not accepted here.
        if (stops.length < 2) {
            ctx.fill(x, y, w, h, DrawContext.opaque(stops[0]));
            return;
        }
        // Dividing by w - 1 puts the last column exactly on the final stop; Math.max keeps a width
        // of 1 from dividing by zero.
        int span = Math.max(1, w - 1);

        for (int i = 0; i < w; i++) {
            // For example, w 11 with 3 stops gives span 10. Column 5 has pos 1.0, which is exactly
            // stops[1]. Column 10 has pos 2.0.
            float pos = i / (float) span * (stops.length - 1);
            // The clamp keeps seg + 1 in range at the last column, where pos 2.0 becomes seg 1
            // with t 1.0, giving stops[2].
            int seg = Math.min((int) pos, stops.length - 2);
            float t = pos - seg;
            int a = stops[seg];
            int b = stops[seg + 1];
            int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
            int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
            int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
            ctx.fill(x + i, y, 1, h, 0xFF000000 | (r << 16) | (g << 8) | bl);
        }
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        return size;
    }

    @Override
    protected void draw(DrawContext ctx) {
        // The outline fills the whole box and the fill below covers all but a one-pixel frame.
        ctx.fill(x, y, w, h, outline);

        if (!stack.method_7960()) {
            class_4587 p = ctx.graphics.method_51448();
            p.method_22903();
            p.method_46416(x + 1, y + 1, 0.0F);
            // The item draws at 16 px and is scaled to the inner box. For example, a size of 14
            // gives 12/16 = 0.75.
            p.method_22905((w - 2) / 16f, (h - 2) / 16f, 1.0F);
            ctx.graphics.method_51427(stack, 0, 0);
            p.method_22909();
        } else if (stops == null) {
            ctx.fill(x + 1, y + 1, w - 2, h - 2, colour);
        } else {
            paintStops(ctx, x + 1, y + 1, w - 2, h - 2, stops);
        }

        // Selection overlays (two-tone frame), drawn above the fill/item, then restored.
        class_4587 p = ctx.graphics.method_51448();
        p.method_22903();
        // Over an item the selection frame is lifted in z, so it draws above the rendered stack.
        if (!stack.method_7960()) p.method_46416(0.0F, 0.0F, 300.0F);

        if (selected) {
            ctx.outline(x, y, w, h, white);
            ctx.outline(x + 1, y + 1, w - 2, h - 2, cyan);
        } else if (selectable && containsMouse) {
            ctx.outline(x, y, w, h, white);
        }

        p.method_22909();
    }

    /** Selectable swatches claim left presses so they receive the click. */
    @Override
    public boolean mouseDown(Click click) {
        // Only selectable swatches claim presses, and only the left button.
        return selectable && click.button() == 0;
    }

    @Override
    public void click(Click click) {
        playSound();
        if (onClick != null) onClick.accept(click);
    }
}
