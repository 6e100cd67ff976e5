package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/** Text label: one line or a wrapped paragraph, optionally ellipsized, scaled or
 *  clickable. When cropped the tooltip shows the full string. */
@Environment(EnvType.CLIENT)
public class Label extends Widget {
    public enum TextAlign { START, CENTER, END }
    public enum VAlign { TOP, CENTER }

    /**
     * The font attribute goes through font(), which re-applies the current text, so the font takes
     * effect whichever order text and font are given in.
     */
    public static final AttrTable<Label> ATTRS = AttrTable.extend(Widget.ATTRS, Label.class)
            .add("text", AttrTable.TEXT, null, Label::text)
            .add("colour", AttrTable.COLOUR, "$text", (x, v) -> x.colour = v)
            .add("shadow", AttrTable.BOOL, null, (x, v) -> x.shadow = v)
            .add("align", AttrTable.oneOf(TextAlign.class), null, (x, v) -> x.align = v)
            .add("valign", AttrTable.oneOf(VAlign.class), null, (x, v) -> x.valign = v)
            .add("lines", AttrTable.INT, null, (x, v) -> x.lines = v)
            .add("ellipsis", AttrTable.BOOL, null, (x, v) -> x.ellipsis = v)
            .add("whole-words", AttrTable.BOOL, null, (x, v) -> x.wholeWords = v)
            .add("balance", AttrTable.BOOL, null, (x, v) -> x.balance = v)
            .add("hyphenate", AttrTable.BOOL, null, (x, v) -> x.hyphenate = v)
            .add("scale", AttrTable.FLOAT, null, (x, v) -> x.textScale = v)
            .add("room", AttrTable.INT, null, (x, v) -> x.room = v)
            .add("font", AttrTable.NAME, null, (x, v) -> x.font(class_2960.method_60654(v)));

    private class_2561 text = class_2561.method_43473();
    private class_2960 font;  // null = the default font
    private int colour = 0xFFFFFFFF;
    private boolean shadow = true;
    private TextAlign align = TextAlign.START;
    private VAlign valign = VAlign.TOP;
    /**
     * Any value of 1 or less takes the single-line path, which crops or ellipsizes instead of
     * wrapping.
     */
    private int lines = 1;
    private boolean ellipsis = true;
    private boolean wholeWords, balance, hyphenate;
    private float textScale = 1;
    /**
     * room -1 leaves a single line at its full text width. Room 0 or more narrows it to max(room,
     * availW - reserve), but never wider than the text.
     */
    private int room = -1, reserve;

    /** A wrapped line: the text, where it starts in the string, and whether it ends on a
     *  hyphenated word. */
    private record Wrapped(class_5348 text, int start, boolean hyphen) {}

    /**
     * Drawn rows are cached per inner width and shown line count. text() nulls the cache, and -1
     * forces the first build.
     */
    private List<class_5481> rows;
    private int rowsWidth = -1;
    private int rowsLines = -1;

    /**
     * Set only while rows are rebuilt in draw(), so hasTooltip() reflects the last drawn layout.
     */
    private boolean cut;
    private Consumer<Click> onClick;

    @Override public AttrTable<? extends Label> attrs() { return ATTRS; }

    public Label text(class_2561 text) {
        this.text = font == null ? text
                : text.method_27661().method_27694(s -> s.method_27704(font));
        // Forces the rows to be rebuilt on the next draw.
        this.rows = null;
        markDirty();
        return this;
    }

    public Label text(String text) { return text(class_2561.method_43470(text)); }

    /** Make the label clickable: left clicks fire onClick. */
    public Label onClick(Consumer<Click> onClick) {
        this.onClick = onClick;
        return this;
    }

    @Override public boolean mouseDown(Click click) {
        // Only button 0 is claimed, and only while a listener is set.
        return onClick != null && click.button() == 0;
    }

    @Override public void click(Click click) {
        if (onClick == null) return;
        playSound();
        onClick.accept(click);
    }

    /** Custom font, or null for the default. */
    public Label font(class_2960 font) { this.font = font; return text(text); }
    public Label colour(int argb) { this.colour = DrawContext.opaque(argb); return this; }

    /** Pixels to keep clear on the right when a single line is narrowed to its room. */
    public Label reserve(int px) {
        // Setting the same value again does not mark the label dirty.
        if (this.reserve != px) { this.reserve = px; markDirty(); }
        return this;
    }

    /** Scale the glyphs; 1 is the normal size. */
    public Label textScale(float scale) { this.textScale = scale; markDirty(); return this; }

    /** Is the scaled glyph size a whole number of device pixels at this scale? */
    public boolean sharp(float guiScale) {
        // Example: scale 1.5 at GUI scale 2 gives 3.0 and is sharp; at GUI scale 3 it gives 4.5
        // and is not. The 0.001 tolerance absorbs float error.
        float px = textScale * guiScale;
        return Math.abs(px - Math.round(px)) < 0.001f;
    }

    /** A tooltip only carries news: the full text when cropped, an item preview, or a
     *  tip of its own in ADDITION to the text. Never a second copy of what's drawn. */
    @Override public boolean hasTooltip() {
        if (!super.hasTooltip()) return false;
        if (cut || tooltipItem() != null) return true;
        List<class_2561> tip = super.tooltipLines();
        // A tip of exactly one line equal to the label text is suppressed as a duplicate. Any
        // other count or wording is shown.
        return tip.size() != 1 || !tip.getFirst().getString().equals(text.getString());
    }

    @Override protected Dim measureContent(int availW, int availH) {
        class_327 font = DrawContext.font();
        if (lines <= 1) {
            int width = class_3532.method_15386(font.method_27525(text) * textScale);
            // Example: 150px of text, room 60, availW 100, reserve 20 gives min(150, max(60, 80))
            // = 80.
            if (room >= 0) width = Math.min(width, Math.max(room, availW - reserve));
            return new Dim(width, class_3532.method_15386(font.field_2000 * textScale));
        }
        // A paragraph measures as the block of its wrapped lines.
        int wrapW = Math.max(1, (int) (availW / textScale));
        // Measured against the configured line budget, not shownLines(), and never less than one
        // line.
        int wrappedLines = Math.max(1, Math.min(lines, wrappedLines(availW)));
        // A text shorter than the wrap width measures at its own width.
        int w = class_3532.method_15386(Math.min(font.method_27525(text), wrapW) * textScale);
        return new Dim(w, class_3532.method_15386(wrappedLines * font.field_2000 * textScale));
    }

    /** How many lines the string wraps to at this width. */
    public int wrappedLines(int availW) {
        return wrap(DrawContext.font(), Math.max(1, (int) (availW / textScale))).size();
    }

    /** Wrap the string to this width, one line per entry. */
    private List<Wrapped> wrap(class_327 font, int width) {
        String plain = text.getString();
        List<Wrapped> out = new ArrayList<>();
        if (!hyphenate) { // no hyphens: vanilla breaks with pixel-exact widths
            // Each line keeps where it starts in the plain string, found by searching
            // from the end of the previous line.
            List<class_5348> wrapped = font.method_27527().method_27495(text, width, class_2583.field_24360);
            int cursor = 0;
            for (int i = 0; i < wrapped.size(); i++) {
                class_5348 line = wrapped.get(i);
                String s = line.getString();
                // Returns -1 when the line's text is not found from the cursor on. The row is then
                // kept as wrapped and the cursor does not move.
                int start = plain.indexOf(s, cursor);
                // A leading "· " on a continuation line, or a trailing " ·" before one,
                // is cut from the row, which is rebuilt from the original text.
                int lead = i > 0 && s.startsWith("\u00b7 ") ? 2 : 0;
                int trail = i < wrapped.size() - 1 && s.endsWith(" \u00b7")
                        ? s.length() - 2 : s.length();
                if (start >= 0 && (lead > 0 || trail < s.length())) {
                    line = slice(text, start + lead, start + trail);
                    cursor = start + lead;
                }
                out.add(new Wrapped(line, cursor, false));
                if (start >= 0) cursor = start + s.length(); // next line starts past it
            }
            return out;
        }
        // Advance of each char, measured with its own style.
        int[] adv = new int[plain.length()];
        // Kept in an array so the lambda can advance it.
        int[] off = {0};
        text.method_27658((style, chunk) -> {
            for (int j = 0; j < chunk.length(); j += Character.charCount(chunk.codePointAt(j)))
                adv[off[0] + j] = font.method_27525(class_5348.method_29431(
                        chunk.substring(j, j + Character.charCount(chunk.codePointAt(j))),
                        style));
            off[0] += chunk.length();
            // An empty result keeps the visit going over every part.
            return Optional.empty();
        }, class_2583.field_24360);
        List<WordWrap.Line> wrappedLines = WordWrap.wrap(plain, adv, 0, width, 0, lines);
        // More lines than the budget: use WordWrap.fill instead.
        if (wrappedLines.size() > lines) wrappedLines = WordWrap.fill(plain, adv, width);
        for (WordWrap.Line l : wrappedLines)
            out.add(new Wrapped(slice(text, l.start(), l.end()), l.start(), l.hyphen()));
        return out;
    }

    /** The line budget in force this frame: text that grows or fills its height shows
     *  as many lines as fit, up to the configured count. */
    private int shownLines() {
        // Single lines and fixed heights keep the configured count.
        if (lines <= 1 || (height.kind() != Size.Kind.GROW && height.kind() != Size.Kind.FILL))
            return lines;
        int h = this.h - padding.vertical() + 2; // the last row needs no leading
        // Example: 40px inner height plus 2 is 42. With 9px rows at scale 1 that gives 4 rows,
        // then clamped to 1..lines.
        int rows = (int) (h / (DrawContext.font().field_2000 * textScale));
        return Math.max(1, Math.min(lines, rows));
    }

    /** The plain text's [start, end) as a class_5348, styles kept. */
    private static class_5348 slice(class_2561 text, int start, int end) {
        List<class_5348> parts = new ArrayList<>();
        int[] off = {0};
        text.method_27658((style, chunk) -> {
            // Offsets are positions in the plain string. Parts outside [start, end) add nothing,
            // and start >= end yields an empty text.
            int from = Math.max(0, start - off[0]);
            int to = Math.min(chunk.length(), end - off[0]);
            if (from < to)
                parts.add(class_5348.method_29431(chunk.substring(from, to), style));
            off[0] += chunk.length();
            return Optional.empty();
        }, class_2583.field_24360);
        return class_5348.method_29432(parts);
    }

    /** The words that fit: the crop backs off to the last WHOLE word, so nothing reads
     *  mid-token. */
    private class_5348 wholeWords(class_327 font, int width) {
        String plain = text.getString();
        int fit = font.method_1714(text, width).getString().length();
        // Example: "hello world" where 8 chars fit. charAt(8) is 'r', so the crop backs off to the
        // space at 5 and shows "hello". With no space before the fit, the result is empty.
        int end = fit >= plain.length() || plain.charAt(fit) == ' '
                ? fit : Math.max(0, plain.lastIndexOf(' ', fit));
        return slice(text, 0, end);
    }

    @Override protected void draw(DrawContext ctx) {
        class_327 font = DrawContext.font();
        // In unscaled font units, because rows are drawn inside the textScale transform.
        int innerW = (int) ((w - padding.horizontal()) / textScale);
        int shown = shownLines();
        // The cropped rows depend on the shown line count too, not just the width.
        if (rows == null || rowsWidth != innerW || rowsLines != shown) {
            rows = new ArrayList<>();
            rowsWidth = innerW;
            rowsLines = shown;
            cut = false;
            // The empty cache is still keyed, so later frames at the same size skip this.
            if (text.getString().isEmpty()) return;
            if (lines <= 1) {
                boolean over = font.method_27525(text) > innerW;
                rows.add(wholeWords && over ? class_2477.method_10517().method_30934(wholeWords(font, innerW))
                        : ellipsis ? DrawContext.ellipsize(text, innerW) : text.method_30937());
                // With neither ellipsis nor whole-words the full text is drawn, and cut stays
                // false.
                cut = (ellipsis || wholeWords) && over;
            } else {
                List<Wrapped> wrappedLines = wrap(font, Math.max(1, innerW));
                // Balance: the NARROWEST width that still wraps to no more lines and
                // no more hyphens, when the text fits the shown lines.
                if (balance && wrappedLines.size() > 1 && wrappedLines.size() <= shown) {
                    long hyphens = wrappedLines.stream().filter(Wrapped::hyphen).count();
                    int lo = 1, hi = innerW; // invariant: hi wraps into ≤ n lines
                    while (lo < hi) {        // without more hyphens (hi always holds)
                        int mid = (lo + hi) / 2;
                        var probe = wrap(font, mid);
                        if (probe.size() <= wrappedLines.size()
                                && probe.stream().filter(Wrapped::hyphen).count() <= hyphens) hi = mid;
                        else lo = mid + 1;
                    }
                    // lo equals hi here, the narrowest qualifying width.
                    wrappedLines = wrap(font, lo);
                }
                cut = wrappedLines.size() > shown;
                for (int i = 0; i < Math.min(shown, wrappedLines.size()); i++) {
                    class_5348 row = wrappedLines.get(i).text();
                    // The last visible row ellipsizes at the cut when more text follows.
                    if (ellipsis && i == shown - 1 && wrappedLines.size() > shown) {
                        // Skip the whitespace the row starts with.
                        String rowPlain = text.getString();
                        int from = wrappedLines.get(i).start();
                        while (from < rowPlain.length()
                                && Character.isWhitespace(rowPlain.charAt(from))) from++;
                        // The fit is measured from the row start to the end of the text, leaving
                        // room for "...". The last row can therefore hold more text than it
                        // wrapped with.
                        int cutTo = from + font.method_1714(slice(text, from, rowPlain.length()),
                                Math.max(0, innerW - font.method_1727("..."))).getString().length();
                        // With hyphenation, spaces before the ellipsis are dropped.
                        while (hyphenate && cutTo > from && rowPlain.charAt(cutTo - 1) == ' ')
                            cutTo--;
                        row = class_5348.method_29433(slice(text, from, cutTo),
                                class_5348.method_29430("..."));
                    }
                    rows.add(class_2477.method_10517().method_30934(row));
                }
            }
        }
        if (rows.isEmpty()) return;
        // The 2px trimmed here matches the 2px added back in shownLines().
        float blockH = (rows.size() * font.field_2000 - 2) * textScale; // without the last row's leading
        // Example: 60px inner height and a 25px block gives a 17px offset. TOP always uses 0.
        int ty = y + padding.top() + (valign == VAlign.CENTER ? (int) ((h - padding.vertical() - blockH) / 2) : 0);
        class_4587 m = ctx.graphics.method_51448();
        // Every path that returns early does so before this push, so the push and pop stay paired.
        m.method_22903();
        m.method_46416(x + padding.left(), ty, 0);
        m.method_22905(textScale, textScale, 1);
        for (int i = 0; i < rows.size(); i++) {
            int rowWidth = font.method_30880(rows.get(i));
            // rx is in unscaled units, the same space as innerW.
            int rx = align == TextAlign.CENTER ? (innerW - rowWidth) / 2
                    : align == TextAlign.END ? innerW - rowWidth : 0;
            ctx.text(rows.get(i), rx, i * font.field_2000, colour, shadow);
        }
        m.method_22909();
    }
}
