/*
 * Paints a slot card: an outline split into two colours, a raised upper plate and a lower lip,
 * then rings chosen by the card state. Every colour is read from the theme once, in the
 * constructor; only `state` changes afterwards, and `paint` reads it on each call. `LOCKED` swaps
 * the plate palette, and the selected and equipped states decide which rings `rings` draws over
 * the plate.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/**
 * A two-tone slot plate with selection and equip rings.
 *
 * <p>Takes an optional first argument naming its {@link CardState} - {@code card(selected)}.
 */
@Environment(EnvType.CLIENT)
public class CardPainter implements Painter {

    /**
     * Public and mutable, so a caller can switch state between paints without building a new
     * painter.
     */
    public CardState state = CardState.IDLE;

    private final int outlineTop;
    private final int outlineBottom;
    private final int[] normal; // {hi, top, lip, bot}
    private final int[] locked; // {hi, top, lip, bot}
    private final int white;
    private final int cyan;
    private final int equippedOuter;
    protected final int equippedMiddle;
    protected final int equippedInner;

    public CardPainter(Theme theme, List<String> args) {
        if (!args.isEmpty()) {
            // For example, `selected-equipped` becomes `SELECTED_EQUIPPED`. An unknown name makes
            // `valueOf` throw `IllegalArgumentException`, and any arguments after the first are
            // ignored.
            state = CardState.valueOf(args.get(0).toUpperCase(Locale.ROOT).replace('-', '_'));
        }

        outlineTop = theme.colour("slot-out-t");
        outlineBottom = theme.colour("slot-out-b");
        normal = new int[] { theme.colour("slot-hi"), theme.colour("slot-top"),
                theme.colour("slot-lip"), theme.colour("slot-bot") };
        locked = new int[] { theme.colour("locked-hi"), theme.colour("locked-top"),
                theme.colour("locked-lip"), theme.colour("locked-bot") };
        white = theme.colour("white");
        cyan = theme.colour("cyan");
        equippedOuter = theme.colour("eq-out");
        equippedMiddle = theme.colour("eq-mid");
        equippedInner = theme.colour("eq-in");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        // The plate splits at 55% of the height. For example, h = 20 gives top = 11, so the upper
        // plate covers rows 0-10 and the lip starts at row 11.
        int top = (int) (h * 0.55);
        int[] light = state == CardState.LOCKED ? locked : normal;

        // The whole box is filled with the bottom outline colour first, and the upper part is then
        // painted over it, which splits the outline at `top`.
        ctx.fill(x, y, w, h, outlineBottom);
        ctx.fill(x, y, w, top, outlineTop);

        // Each band is inset one pixel from the one before, so the previous colour stays as a
        // one-pixel border. The lower bands stop at rows h-2 and h-3, which leaves the outline on
        // the last row and a lip row just above it.
        ctx.fill(x + 1, y + 1, w - 2, top - 1, light[0]);
        ctx.fill(x + 2, y + 2, w - 4, top - 2, light[1]);
        ctx.fill(x + 1, y + top, w - 2, h - 1 - top, light[2]);
        ctx.fill(x + 2, y + top, w - 4, h - 2 - top, light[3]);

        rings(ctx, x, y, w, h);
    }

    /** The selection and equip rings. */
    protected void rings(DrawContext ctx, int x, int y, int w, int h) {
        // `SELECTED_EQUIPPED` takes the white and cyan selection rings, not the three equip rings.
        if (state == CardState.SELECTED || state == CardState.SELECTED_EQUIPPED) {
            ctx.outline(x, y, w, h, white);
            ctx.outline(x + 1, y + 1, w - 2, h - 2, cyan);
        } else if (state == CardState.EQUIPPED) {
            ctx.outline(x, y, w, h, equippedOuter);
            ctx.outline(x + 1, y + 1, w - 2, h - 2, equippedMiddle);
            ctx.outline(x + 2, y + 2, w - 4, h - 4, equippedInner);
        }
    }
}
