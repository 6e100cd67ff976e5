package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A colour wash filling the cell it resolves into.
 *
 * <ul>
 * <li>{@code fill} a flat wash;</li>
 * <li>{@code stops} a gradient left to right, used instead of the fill;</li>
 * <li>{@code edge} an outline around the cell.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class Tint extends Widget {

    public static final AttrTable<Tint> ATTRS = AttrTable.extend(Widget.ATTRS, Tint.class)
        .add("fill",      AttrTable.COLOUR, null, (t, v) -> t.fill = v)
        .add("edge",      AttrTable.COLOUR, null, (t, v) -> t.edge = v)
        .add("card-ring", AttrTable.BOOL,   null, (t, v) -> t.cardRing = v);

    /** Edge opacity while the pointer is elsewhere, out of 1. */
    private static final float RING_IDLE = 0.45f;

    private int fill;
    private int edge;
    private int[] stops;
    /**
     * When set, the edge follows the enclosing card: full strength while the card
     * is hovered, dimmed otherwise, and hidden while the card is selected in its list.
     */
    private boolean cardRing;

    @Override public AttrTable<? extends Tint> attrs() { return ATTRS; }

    public Tint fill(int colour) {
        fill = colour;
        // Setting a fill clears any stops, so a fill set last wins. A non-empty stops array
        // otherwise takes precedence over the fill.
        stops = null;
        return this;
    }

    /**
     * Stops spread evenly along the width.
     */
    public Tint stops(int[] colours) {
        // The array is kept, not copied. An empty array falls back to the flat fill.
        stops = colours;
        return this;
    }

    public Tint edge(int colour) { edge = colour; return this; }

    @Override protected void draw(DrawContext ctx) {
        if (stops != null && stops.length > 0) {
            // The gradient is drawn one column at a time.
            for (int i = 0; i < w; i++) {
                // t runs from 0 at the first column to 1 at the last: w = 5 gives 0, 0.25, 0.5,
                // 0.75, 1. A width of 1 or less uses 0 to avoid dividing by zero.
                float t = w <= 1 ? 0f : i / (float) (w - 1);
                ctx.fill(x + i, y, 1, h, stopAt(stops, t));
            }
        } else if (fill >>> 24 != 0) {
            ctx.fill(x, y, w, h, fill);
        }
        // A zero alpha byte means no edge. The default edge of 0 therefore draws no outline, just
        // as a zero fill draws no wash.
        if (edge >>> 24 == 0) return;
        Card card = cardRing ? card() : null;
        // Without card-ring, or with no enclosing card, the edge is a plain full-strength outline.
        if (card == null) {
            ctx.outline(x, y, w, h, edge);
            return;
        }
        // No ring on the card selected in its list.
        if (card.parent instanceof ItemList list && Objects.equals(list.selected(), card.key)) return;
        ctx.pushAlpha(card.containsMouse ? 1f : RING_IDLE);
        ctx.outline(x, y, w, h, edge);
        ctx.popAlpha();
    }

    /**
     * Never hit: the pointer and clicks pass through to the widgets behind the tint.
     */
    @Override public Widget hit(double mx, double my) { return null; }

    /** The enclosing card, or null when there is none. */
    private Card card() {
        for (Widget p = parent; p != null; p = p.parent) {
            if (p instanceof Card card) return card;
        }
        return null;
    }

    private static int stopAt(int[] stops, float t) {
        if (stops.length == 1) return stops[0];
        // With 3 stops and t = 0.75, pos is 1.5, so index is 1 and f is 0.5: halfway between stops
        // 1 and 2. At t = 1, pos is 2, index is clamped to 1 and f is 1, giving exactly the last
        // stop.
        float pos = Math.max(0f, Math.min(1f, t)) * (stops.length - 1);
        int index = Math.min((int) pos, stops.length - 2);
        float f = pos - index;
        int c0 = stops[index], c1 = stops[index + 1];
        // Alpha is read with an unsigned shift so a high alpha byte does not turn negative. Each
        // channel is blended separately and rounded.
        int al = Math.round(((c0 >>> 24) * (1 - f) + (c1 >>> 24) * f));
        int r  = Math.round((((c0 >> 16) & 0xFF) * (1 - f) + ((c1 >> 16) & 0xFF) * f));
        int gr = Math.round((((c0 >> 8) & 0xFF) * (1 - f) + ((c1 >> 8) & 0xFF) * f));
        int b  = Math.round(((c0 & 0xFF) * (1 - f) + (c1 & 0xFF) * f));
        return (al << 24) | (r << 16) | (gr << 8) | b;
    }
}
