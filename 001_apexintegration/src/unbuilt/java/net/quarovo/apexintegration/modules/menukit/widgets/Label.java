package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_3532;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * Text in the vanilla font, on a single line or word-wrapped over several.
 */
@Environment(EnvType.CLIENT)
public class Label extends Widget {

    public static final AttrTable<Label> ATTRS = AttrTable.extend(Widget.ATTRS, Label.class)
            .add("text", AttrTable.TEXT, null, Label::text)
            .add("colour", AttrTable.COLOUR, "$text", (l, c) -> l.colour = c)
            .add("shadow", AttrTable.BOOL, null, (l, b) -> l.shadow = b)
            .add("align", AttrTable.oneOf(TextAlign.class), null, (l, a) -> l.align = a)
            .add("valign", AttrTable.oneOf(VAlign.class), null, (l, a) -> l.valign = a)
            .add("lines", AttrTable.INT, null, (l, n) -> l.lines = n)
            .add("ellipsis", AttrTable.BOOL, null, (l, b) -> l.ellipsis = b)
            .add("balance", AttrTable.BOOL, null, (l, b) -> l.balance = b)
            .add("hyphenate", AttrTable.BOOL, null, (l, b) -> l.hyphenate = b)
            .add("scale", AttrTable.FLOAT, null, (l, f) -> l.textScale = f);

    @Override
    public AttrTable<? extends Label> attrs() {
        return ATTRS;
    }

    /** Horizontal alignment of the text within the label. */
    public enum TextAlign {
        START, CENTER, END
    }

    /** Vertical alignment, used when a label is taller than its text. */
    public enum VAlign {
        TOP, CENTER
    }

    private net.minecraft.class_2561 text = net.minecraft.class_2561.method_43473();
    private int colour = 0xFFFFFFFF;
    private boolean shadow = true;
    private TextAlign align = TextAlign.START;
    private VAlign valign = VAlign.TOP;
    /**
     * How many lines the text may occupy. {@code 1} (the default) keeps the single-line
     * form with ellipsis; {@code >1} word-wraps to up to that many lines and grows to the
     * whole block.
     */
    private int lines = 1;
    private boolean ellipsis = true;
    /** Narrow the wrap width as far as it keeps the line count (and adds no hyphens),
     *  evening out the lines. */
    private boolean balance;
    /** Break overlong words across lines with a literal-hyphen continuation. */
    private boolean hyphenate;
    /** Independent text scale. */
    private float textScale = 1.0f;

    /** one wrapped line: its rendered text plus where it starts in the source string */
    private record Wrapped(net.minecraft.class_5348 text, int start, boolean hyphen) {}
    /** Cached wrapped lines (already styled + ellipsized). */
    private List<net.minecraft.class_5481> rows;
    private int rowsWidth = -1;   // the inner width the cache was built for
    private int rowsLines = -1;   // the line budget the cache was built for
    /** The last wrap actually hid text -- the truth a hover should see. */
    private boolean cut;

    /**
     * Updates the text and invalidates the size so the layout reflows.
     *
     * @param text the new text
     * @return this, for chaining
     */
    public Label text(net.minecraft.class_2561 text) {
        this.text = text;
        // Clearing rows forces draw() to rebuild its wrapped lines.
        this.rows = null;
        markDirty();
        return this;
    }

    /**
     * Convenience for plain, unstyled text.
     */
    public Label text(String text) {
        return text(net.minecraft.class_2561.method_43470(text));
    }

    /** Overrides the colour at runtime (e.g. a defeated callout in red). */
    public Label colour(int argb) {
        // The runtime colour goes through DrawContext.opaque; the colour attr is stored as given.
        this.colour = DrawContext.opaque(argb);
        return this;
    }

    /** Updates the scale and invalidates the size (the line height scales with it). */
    public Label textScale(float s) {
        this.textScale = s;
        markDirty();
        return this;
    }

    /**
     * Whether {@link #textScale} lands the label on whole device pixels.
     *
     * @param unit the device size of one unit
     */
    public boolean sharp(float unit) {
        float n = textScale * unit;
        // For example, scale 0.5 at unit 2 gives 1.0 and is sharp, while at unit 3 it gives 1.5
        // and is not. The 1e-3 tolerance absorbs float error.
        return Math.abs(n - Math.round(n)) < 1e-3f;
    }

    @Override
    public boolean hasTooltip() {
        // A label whose text shows whole and whose tooltip only repeats it owes no hover;
        // one cut short (or with an item tooltip) keeps it.
        if (!super.hasTooltip()) return false;
        if (cut || tooltipItem() != null) return true;
        List<class_2561> tip = super.tooltipLines();
        return tip.size() != 1 || !tip.getFirst().getString().equals(text.getString());
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        net.minecraft.class_327 tr = DrawContext.font();
        if (lines <= 1) {
            // Both sides round up, so scale 1.5 gives a height of 14 (13.5 rounded up).
            return new Dim(class_3532.method_15386(tr.method_27525(text) * textScale), class_3532.method_15386(9 * textScale));
        }
        // multi-line: wrap to the given width, reporting the block's true height.
        int wrapW = Math.max(1, (int) (availW / textScale));
        // wrappedLines takes the outer width and divides by textScale itself, so availW is passed
        // unscaled. rows is at least 1 even for empty text and never above the lines budget.
        int wrapped = wrappedLines(availW);
        int rows = Math.max(1, Math.min(lines, wrapped));
        // the width of what actually renders -- a long source caps at the wrap width;
        // the height follows the lines.
        return new Dim(class_3532.method_15386(Math.min(tr.method_27525(text), wrapW) * textScale),
                class_3532.method_15386(rows * 9 * textScale));
    }

    /**
     * How many lines the text wraps to at the given outer width -- the true count, so
     * callers can size a block from its text alone.
     *
     * @param width the outer width the text must fit, in unscaled vanilla units
     * @return the line count
     */
    public int wrappedLines(int width) {
        return wrap(DrawContext.font(), Math.max(1, (int) (width / textScale))).size();
    }

    /**
     * Wraps unscaled. Without {@code hyphenate}, keeps vanilla's whole-word wrap; with it,
     * measures per-codepoint and re-flows through {@link WordWrap}, so an overlong word
     * (a "\uCC0C\uB974\uB2E4") shares its line with what precedes it and continues on the
     * next with a literal hyphen.
     */
    private List<Wrapped> wrap(net.minecraft.class_327 tr, int wrapW) {
        String src = text.getString();
        List<Wrapped> out = new ArrayList<>();
        if (!hyphenate) {
            int from = 0;
            for (net.minecraft.class_5348 line : tr.method_27527().method_27495(text, wrapW, net.minecraft.class_2583.field_24360)) {
                out.add(new Wrapped(line, from, false));
                // Searching from the previous end maps each line to its own occurrence even when
                // text repeats, and skips any characters left out between lines. If a line isn't
                // found, the previous offset is kept.
                int at = src.indexOf(line.getString(), from);
                if (at >= 0) from = at + line.getString().length();
            }
            return out;
        }
        // Widths are indexed by UTF-16 char. Only a codepoint's first char gets its width, so the
        // second slot of a surrogate pair stays 0.
        int[] w = new int[src.length()];
        // This is a one-element array so the lambda can advance the offset across style runs.
        int[] advance = {0};
        // The visitor walks every style run in order, so each codepoint's width is
        // measured with its own style at its index in the plain string.
        text.method_27658((style, part) -> {
            for (int i = 0; i < part.length(); ) {
                int cp = part.codePointAt(i);
                w[advance[0] + i] = tr.method_27525(net.minecraft.class_5348.method_29431(part.substring(i, i + Character.charCount(cp)), style));
                i += Character.charCount(cp);
            }
            advance[0] += part.length();
            return java.util.Optional.empty();
        }, net.minecraft.class_2583.field_24360);
        java.util.List<WordWrap.Line> words = WordWrap.wrap(src, w, 0, wrapW, 0, lines);
        // more lines than the budget: re-flow to the fewest lines instead.
        if (words.size() > lines) words = WordWrap.fill(src, w, wrapW);
        for (WordWrap.Line l : words)
            out.add(new Wrapped(slice(text, l.start(), l.end()), l.start(), l.hyphen()));
        return out;
    }

    /**
     * The rendered line count: {@link #lines} capped to what the height actually holds,
     * for grow- and fill-height labels whose paint rect decides how many fit.
     */
    private int shownLines() {
        if (this.lines > 1 && (height.kind() == Size.Kind.GROW || height.kind() == Size.Kind.FILL)) {
            int n = this.lines;
            // The +2 adds back the leading below the last glyph. A 25px inner height (three lines
            // of 9, less 2) gives (25+2)/9 = 3 lines. The result is never below 1 or above lines.
            int fit = Math.max(1, Math.min(n, (int) ((this.h - padding.vertical() + 2)
                    / (9.0f * textScale))));
            return fit;
        }
        return this.lines;
    }

    /** a substring as a styled text (the style runs surviving past the slice edges) */
    private static net.minecraft.class_5348 slice(net.minecraft.class_2561 s, int from, int to) {
        List<net.minecraft.class_5348> parts = new ArrayList<>();
        int[] at = {0};
        s.method_27658((style, run) -> {
            // a and b clip the slice to this run's own offsets. A run wholly outside the range
            // gives a >= b and adds nothing.
            int a = Math.max(0, from - at[0]);
            int b = Math.min(run.length(), to - at[0]);
            if (a < b) parts.add(net.minecraft.class_5348.method_29431(run.substring(a, b), style));
            at[0] += run.length();
            return java.util.Optional.empty();
        }, net.minecraft.class_2583.field_24360);
        return net.minecraft.class_5348.method_29432(parts);
    }

    @Override
    protected void draw(DrawContext ctx) {
        net.minecraft.class_327 tr = net.quarovo.apexintegration.modules.menukit.core.DrawContext.font();
        // Wrapping works in unscaled units. For example, w 100 with horizontal padding 10 at scale
        // 2 gives 45.
        int innerW = (int) ((w - padding.horizontal()) / textScale);
        int shown = shownLines();

        // The cache rebuilds when the text changed, or when the width or the shown-line budget
        // differs from the last build.
        if (rows == null || rowsWidth != innerW || rowsLines != shown) {
            rows = new ArrayList<>();
            rowsWidth = innerW;
            rowsLines = shown;
            cut = false;
            // Empty text leaves an empty cached list, so later draws stop at the isEmpty check
            // without wrapping again.
            if (text.getString().isEmpty()) return;
            if (lines <= 1) {
                rows.add(ellipsis
                        ? net.quarovo.apexintegration.modules.menukit.core.DrawContext.ellipsize(text, innerW)
                        : text.method_30937());
                cut = ellipsis && tr.method_27525(text) > innerW;
            } else {
                List<Wrapped> wrapped = wrap(tr, Math.max(1, innerW));
                // balance: the narrowest width that still lands on the same line count
                // without adding hyphens, so the lines come out even.
                if (balance && wrapped.size() > 1 && wrapped.size() <= shown) {
                    // Balancing runs only when every line already shows, so it never changes what
                    // gets cut off.
                    long hyph = wrapped.stream().filter(Wrapped::hyphen).count();
                    // hi starts at innerW, which is known to meet both limits, and the loop keeps
                    // hi on such a width. The search costs about log2(innerW) extra wraps per
                    // rebuild.
                    int lo = 1, hi = innerW; // smallest width that keeps the line count
                    while (lo < hi) {
                        int mid = (lo + hi) / 2;
                        List<Wrapped> probe = wrap(tr, mid);
                        if (probe.size() <= wrapped.size()
                                && probe.stream().filter(Wrapped::hyphen).count() <= hyph) hi = mid;
                        else lo = mid + 1;
                    }
                    // The search keeps only the width, so the winning wrap is computed once more.
                    wrapped = wrap(tr, lo);
                }
                // cut marks any overflowing lines that are dropped, with or without ellipsis.
                cut = wrapped.size() > shown;
                for (int i = 0; i < Math.min(shown, wrapped.size()); i++) {
                    var line = wrapped.get(i).text();
                    // the last shown row ends in "..." when more text follows
                    if (ellipsis && i == shown - 1 && wrapped.size() > shown) {
                        // skip leading whitespace so the row starts at visible text; with
                        // hyphenate, trailing spaces before the ellipsis are trimmed too.
                        String src = text.getString();
                        int start = wrapped.get(i).start();
                        while (start < src.length() && Character.isWhitespace(src.charAt(start))) start++;
                        // fit is the end of the longest slice from start that leaves room for the
                        // width of "...", given as an offset into the source string.
                        int fit = start + tr.method_1714(slice(text, start, src.length()),
                                Math.max(0, innerW - tr.method_1727("..."))).getString().length();
                        while (hyphenate && fit > start && src.charAt(fit - 1) == ' ') fit--;
                        line = net.minecraft.class_5348.method_29433(new net.minecraft.class_5348[] {
                                slice(text, start, fit),
                                net.minecraft.class_5348.method_29430("...") });
                    }
                    rows.add(net.minecraft.class_2477.method_10517().method_30934(line));
                }
            }
        }
        if (rows.isEmpty()) return;

        // the block's rendered ink, not its measured slot: the font leaves 2px of
        // leading below the last glyph.
        float ink = (rows.size() * 9 - 2) * textScale;
        // For example, three rows at scale 1 have ink 25, so in an inner height of 35, centring
        // shifts the block down by 5.
        int innerH = y + padding.top()
                + (valign == VAlign.CENTER ? (int) ((h - padding.vertical() - ink) / 2f) : 0);
        net.minecraft.class_4587 pose = ctx.graphics.method_51448();
        pose.method_22903();
        pose.method_46416(x + padding.left(), innerH, 0);
        pose.method_22905(textScale, textScale, 1);
        for (int i = 0; i < rows.size(); i++) {
            int mw = tr.method_30880(rows.get(i));
            // A line wider than innerW gets a negative offset under CENTER and END, so it spills
            // left.
            int ox = align == TextAlign.CENTER ? (innerW - mw) / 2
                    : align == TextAlign.END ? innerW - mw : 0;
            int dy = i * 9;
            ctx.text(rows.get(i), ox, dy, colour, shadow);
        }
        pose.method_22909();
    }
}
