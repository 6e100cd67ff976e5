package net.quarovo.apexintegration.modules.menukit.widgets;

import java.text.NumberFormat;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A currency value: an icon {@code kind} (drawn from {@link MenuGlyphs}), or an icon texture,
 * before a number.
 *
 * <p>{@link #animateTo} counts the number towards a new value rather than snapping.
 */
@Environment(EnvType.CLIENT)
public class Amount extends Widget {

    /**
     * How the number is written. {@link #FULL} groups the thousands ({@code 1,240}); {@link #SHORT}
     * abbreviates with a letter suffix ({@code 1.2k}, {@code 3m}) so a big number fits a small slot.
     */
    public enum Format { FULL, SHORT }

    /**
     * This widget's own attributes: the icon {@code kind} (drawn from {@link MenuGlyphs}), how the
     * number is written, its colour and alignment, an optional {@code icon} texture in place of the
     * kind glyph, and the gap between icon and number. The number itself is set by calls rather
     * than an attribute.
     */
    public static final AttrTable<Amount> ATTRS = AttrTable.<Amount>extend(Widget.ATTRS, Amount.class)
            .add("kind",   AttrTable.NAME,  null,  (w, v) -> w.kind = v)
            .add("format", AttrTable.oneOf(Format.class), null, (w, v) -> w.format = v)
            .add("colour", AttrTable.COLOUR, "$text", (w, v) -> w.colour = v)
            .add("align",  AttrTable.oneOf(Label.TextAlign.class), null, (w, v) -> w.align = v)
            .add("icon",      AttrTable.TEXTURE, null, (w, v) -> w.icon = v)
            .add("icon-size", AttrTable.PAIR,    null, (w, v) -> w.iconSize = v)
            .add("gap",    AttrTable.INT,   null, (w, v) -> w.gap = v);

    private String kind = "money";
    private Format format = Format.FULL;
    private int colour = -1;
    private Label.TextAlign align = Label.TextAlign.START;
    private net.quarovo.apexintegration.modules.menukit.theme.TextureRef icon =
            net.quarovo.apexintegration.modules.menukit.theme.TextureRef.NONE;
    private net.quarovo.apexintegration.modules.menukit.core.Dim iconSize;
    private int gap = 1;
    private long value;
    private net.quarovo.apexintegration.modules.menukit.anim.Sequence counting;

    @Override public AttrTable<? extends Amount> attrs() { return ATTRS; }

    /** Sets the displayed number. Animate to it instead with {@link #animateTo}. */
    public Amount value(long value) { if (counting != null) counting.cancel(); this.value = value; markDirty(); return this; }

    /** Counts the number up (or down) to {@code target} over {@code millis}. */
    public Amount animateTo(long target, int millis) {
        // Stops the previous count first so two tweens don't fight over the value.
        if (counting != null) counting.cancel();
        // The count starts from the value shown now, so an interrupted count carries on from where
        // it had got to.
        long from = this.value;
        // At t = 1 this lands exactly on target. Each step sets the value and marks the
        // widget dirty, so the width is measured again as the digits change.
        counting = ui.animator().tween(0f, 1f, millis,
                net.quarovo.apexintegration.modules.menukit.anim.Easing.CUBIC_OUT,
                t -> { this.value = from + Math.round((double) (target - from) * t); markDirty(); });
        return this;
    }

    /** Overrides the text colour at runtime. */
    public Amount colour(int rgb) { this.colour = DrawContext.opaque(rgb); return this; }

    /**
     * SHORT examples: 999 gives "999", 1_240 gives "1.2k", 12_345 gives "12.3k", 250_999 gives
     * "250k", 3_000_000 gives "3m" and -1_250 gives "-1.2k". Digits are cut off rather than
     * rounded, so 1_299 gives "1.2k".
     */
    private String number() {
        if (format == Format.FULL)
            return NumberFormat.getIntegerInstance(Locale.US).format(value);
        // The thresholds test the magnitude, so negative values abbreviate the same way as
        // positive ones.
        long v = Math.abs(value);
        if (v < 1_000) return Long.toString(value);
        // From 100k up to a million the tenths are dropped, which keeps the number to three digits
        // before the suffix.
        if (v >= 100_000 && v < 1_000_000) return value / 1_000 + "k";
        String suffix = v < 1_000_000 ? "k" : "m";
        long shown = value / (v < 1_000_000 ? 100 : 100_000);   // tenths of the suffix unit
        return (shown % 10 == 0) ? (shown / 10) + suffix
                                 : (shown / 10) + "." + Math.abs(shown % 10) + suffix;
    }

    /** The icon's drawn size: {@code icon-size}, else the texture's own size. */
    private net.quarovo.apexintegration.modules.menukit.core.Dim iconDim() {
        return iconSize != null ? iconSize : icon.size();
    }

    /** The icon's drawn width: the {@code icon} texture's, else the kind glyph's text width. */
    private int glyphWidth() {
        return icon.isNone() ? DrawContext.font().method_27525(MenuGlyphs.text(kind)) : iconDim().w();
    }

    /** Width of the icon plus gap; a glyph's trailing pixel is not counted, a texture's is. */
    private int lead() {
        int gw = glyphWidth();
        // A zero-width icon takes no gap either. Example: a glyph 9 wide with gap 1 leads by 9.
        return gw == 0 ? 0 : icon.isNone() ? gw - 1 + gap : gw + gap;
    }

    @Override
    protected net.quarovo.apexintegration.modules.menukit.core.Dim measureContent(int aw, int ah) {
        return new net.quarovo.apexintegration.modules.menukit.core.Dim(
                lead() + DrawContext.font().method_1727(number()),
                DrawContext.font().field_2000);
    }

    @Override
    protected void draw(DrawContext ctx) {
        net.minecraft.class_327 font = DrawContext.font();
        String n = number();
        int gw = glyphWidth();
        int total = lead() + font.method_1727(n);
        int avail = w - padding.horizontal();
        // If the content is wider than the space, CENTER and END give a negative offset and it
        // spills out to the left.
        int x = this.x + padding.left() + switch (align) {
            case CENTER -> (avail - total) / 2;
            case END -> avail - total;
            default -> 0;
        };
        int y = this.y + padding.top();
        if (icon.isNone()) {
            ctx.text(MenuGlyphs.text(kind), x, y, -1, false);
        } else {
            // Centres the texture on a 7-pixel line: a 9-high icon moves up 1.
            icon.draw(ctx, x, y + (7 - iconDim().h()) / 2, gw, iconDim().h());
        }
        // The number is placed at the end of total, right after the icon and gap. Unlike the
        // glyph, it is drawn with a shadow.
        ctx.text(net.minecraft.class_2561.method_43470(n), x + total - font.method_1727(n), y,
                colour, true);
    }
}
