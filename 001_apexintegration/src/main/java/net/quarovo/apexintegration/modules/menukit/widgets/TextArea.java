package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3544;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7530;
import net.minecraft.class_7533;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.FieldPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import org.lwjgl.glfw.GLFW;

/**
 * A multi-line editable text box. Line wrapping, caret and selection go through
 * vanilla's {@link class_7530}. Enter submits; Tab is offered to the
 * {@code onTab} handler.
 */
@Environment(EnvType.CLIENT)
public class TextArea extends Widget {
    public static final AttrTable<TextArea> ATTRS = AttrTable.extend(Widget.ATTRS, TextArea.class)
        .add("hint",       AttrTable.TEXT, null, (a, v) -> a.hint = v)
        .add("max-length", AttrTable.INT,  null, (a, v) -> a.maxLength = v);

    private static final int INSET = 4;
    private static final int TOP = 3;
    private static final int LINE = 9;
    private static final int CURSOR = 0xFFD0D0D0;
    private static final long BLINK_MS = 300;
    private class_2561 hint;

    /** What survives a rebuild; the selection is not kept. */
    private record State(String text, int cursor, double scroll) {}

    /**
     * Vanilla's multi-line layout with accessors for line and selection bounds.
     * The current-line lookup can come back negative; that case is mapped to the
     * last line.
     */
    private static final class Lines extends class_7530 {
        private final int wrap;

        private Lines(class_327 font, int wrap) { super(font, wrap); this.wrap = wrap; }

        private int start(int line) { return method_44422(line).comp_862(); }
        private int end(int line) { return method_44422(line).comp_863(); }
        private int selectionStart() { return method_44427().comp_862(); }
        private int selectionEnd() { return method_44427().comp_863(); }

        @Override public int method_44432() {
            int line = super.method_44432();
            return line < 0 ? method_44430() - 1 : line;
        }
    }

    private int maxLength = 256;
    private String text = "";
    private Lines lines;
    private final Scroller scroller = new Scroller();
    /** Text + caret at the last edit scroll reveal: the caret follows the edit, not every scroll. */
    private String shownText; private int shownCursor;
    private long focusedAt;

    private FieldPainter painter;
    private int dim;

    private Consumer<String> onChange, onSubmit;
    private BooleanSupplier onTab;

    public TextArea() { width = Size.fixed(100); height = Size.fixed(60); }

    @Override public AttrTable<? extends TextArea> attrs() { return ATTRS; }

    @Override public void onBuild(Theme t) {
        super.onBuild(t);
        painter = new FieldPainter(t, List.of());
        dim = t.colour("dim");
    }

    public String text() { return text; }

    public TextArea hint(class_2561 v) { hint = v; return this; }
    public TextArea maxLength(int v) {
        // The layout keeps its own copy of the limit; update it too.
        maxLength = v;
        if (lines != null) lines.method_44411(v);
        return this;
    }

    public TextArea text(String v) {
        text = class_3544.method_34963(v, maxLength, false);
        if (lines != null) lines.method_44414(text);
        return this;
    }

    public TextArea onChange(Consumer<String> v) { onChange = v; return this; }
    public TextArea onSubmit(Consumer<String> v) { onSubmit = v; return this; }
    public TextArea onTab(BooleanSupplier v) { onTab = v; return this; }

    /**
     * Before any layout exists, the caret is reported at the end of the text.
     */
    public int cursor() { return lines == null ? text.length() : lines.method_44424(); }

    public TextArea edit(String newText, int cursor) {
        var before = text;
        text(newText);
        // Turning selection mode off first makes the caret placement collapse any selection
        // instead of extending it.
        lines().method_44417(false);
        lines().method_44412(class_7533.field_39535, cursor);
        // onChange fires only when the stored text actually differs from the text before the call.
        if (!text.equals(before) && onChange != null) onChange.accept(text);
        return this;
    }

    /**
     * Builds the layout, and rebuilds it when the wrap width changes, keeping the
     * text and the caret position.
     */
    private Lines lines() {
        // The wrap width is the width inside both insets, floored at 1 so a very narrow widget
        // still gets a layout. A 100 px box wraps at 92.
        int wrap = Math.max(1, w - INSET - INSET);
        if (lines == null || lines.wrap != wrap) {
            // The caret must be read before the layout is replaced. With no layout yet, cursor()
            // gives the text length, so the first build puts the caret at the end.
            int cursor = cursor();
            lines = new Lines(DrawContext.font(), wrap);
            lines.method_44411(maxLength);
            lines.method_44414(text);
            lines.method_44412(class_7533.field_39535, cursor);
            lines.method_44415(value -> {
                // When the layout reports text this field already holds, as it can after
                // text(...), nothing fires. This keeps edit() to a single onChange.
                if (value.equals(text)) return;
                text = value;
                if (onChange != null) onChange.accept(value);
            });
        }
        return lines;
    }

    @Override protected void draw(DrawContext ctx) {
        painter.paint(ctx, x, y, w, h);
        var layout = lines();
        // Sized before the hint check, so the scroller stays current while the hint shows.
        scroller.size(h - TOP * 2, layout.method_44430() * LINE);

        if (hint != null && text.isEmpty() && !focused) {
            ctx.text(DrawContext.ellipsize(hint, w - INSET - INSET), x + INSET, y + TOP, dim, false);
            return;
        }

        // Reveal on movement rather than on scroll: the wheel must be free to read
        // without being yanked back to the caret.
        String full = layout.method_44421();
        int caret = layout.method_44424();
        int caretLine = layout.method_44432();
        // The caret is revealed only when it or the text changed since the last reveal. A wheel
        // scroll alone leaves the view where the wheel put it.
        if (caret != shownCursor || !full.equals(shownText)) {
            shownCursor = caret; shownText = full;
            scroller.reveal(caretLine * LINE, LINE);
        }
        scroller.advance(ctx.time);

        class_327 font = DrawContext.font();
        int tx = x + INSET, ty = y + TOP - scroller.offset();
        int sel0 = layout.selectionStart(), sel1 = layout.selectionEnd();
        // The caret shows for 300 ms, then hides for 300 ms, timed from focus. It is therefore
        // visible straight after focusing.
        boolean blink = focused && ((ctx.time - focusedAt) / BLINK_MS) % 2 == 0;

        ctx.pushClip(x + 2, y + 2, w - 4, h - 5);
        for (int i = 0; i < layout.method_44430(); i++) {
            int start = layout.start(i), end = layout.end(i);
            int ry = ty + i * LINE;
            ctx.text(class_5481.method_30747(full.substring(start, end), class_2583.field_24360),
                tx, ry, 0xFFFFFF, true);

            if (blink && i == caretLine) {
                int cx = tx + font.method_1727(full.substring(start, caret));
                // Mid-text the caret is a bar; at the end it is an underscore.
                if (caret < full.length()) ctx.fill(cx, ry - 1, 1, 11, CURSOR);
                else ctx.text(class_5481.method_30747("_", class_2583.field_24360), cx, ry, 0xFFFFFF, true);
            }
            // An empty selection (sel0 equal to sel1) draws nothing. Otherwise this line is
            // highlighted wherever the selection overlaps its range.
            if (sel0 < sel1 && sel0 <= end && sel1 >= start) {
                // The start is clamped to the line start when the selection began on an earlier
                // line.
                int from = tx + font.method_1727(full.substring(start, Math.max(sel0, start)));
                // A selection running past this line's end is highlighted out to the wrap width.
                int to = sel1 > end ? tx + layout.wrap : tx + font.method_1727(full.substring(start, sel1));
                ctx.graphics.method_51739(class_1921.method_51786(), from, ry, to, ry + LINE, 0xFF0000FF);
            }
        }
        ctx.popClip();
    }

    @Override public boolean focusable() { return true; }
    @Override public void focusChanged() { if (focused) focusedAt = class_156.method_658(); }

    private void seek(Click the) {
        // The pointer position is turned into text-space coordinates: the insets are removed and
        // the scroll offset added back.
        lines().method_44410(the.x() - x - INSET, the.y() - y - TOP + scroller.offset());
    }

    @Override public boolean mouseDown(Click the) {
        if (the.button() != 0) return false;
        // A plain press collapses any selection before it places; shift extends one.
        lines().method_44417(the.shift());
        seek(the);
        return true;
    }

    @Override public void mouseDrag(Click the, double dx, double dy) {
        if (the.button() != 0) return;
        // Selection mode is on only for this one placement, so the drag extends the selection. It
        // is then turned off so later caret moves do not.
        lines().method_44417(true);
        seek(the);
        // Selection mode off again after each drag step.
        lines().method_44417(false);
    }

    @Override public boolean wheel(double mx, double my, double amount) {
        // One wheel notch scrolls one 9 px line. Positive amounts move the view up.
        return scroller.scrollBy(-amount * LINE);
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // Escape and keys arriving while unfocused are not consumed, so they reach other handlers.
        if (!focused || key == GLFW.GLFW_KEY_ESCAPE) return false;
        if (key == GLFW.GLFW_KEY_TAB) return onTab != null && onTab.getAsBoolean();
        // Enter submits rather than breaking the line.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (onSubmit != null) onSubmit.accept(text);
            return true;
        }
        // Paste, with line breaks flattened to spaces.
        if (class_437.method_25437(key)) {
            // Flattening breaks keeps pasted text consistent with Enter, which never inserts a
            // line break. \R also matches \r\n.
            lines().method_44420(class_310.method_1551().field_1774.method_1460().replaceAll("\\R", " "));
            return true;
        }
        return lines().method_44428(key);
    }

    @Override public boolean charTyped(char ch, int mods) {
        // Characters that fail this check are left unconsumed.
        if (!class_3544.method_57175(ch)) return false;
        lines().method_44420(Character.toString(ch));
        return true;
    }

    /**
     * The scroller's target is saved rather than its current offset, so a state taken mid-scroll
     * restores to where it was heading.
     */
    @Override public Object saveState() { return new State(text, cursor(), scroller.target()); }

    @Override public void restoreState(Object state) {
        if (!(state instanceof State s)) return;
        text(s.text());
        lines().method_44412(class_7533.field_39535, s.cursor());
        scroller.scrollTo(s.scroll(), true);
        // Marking the restored text and caret as already shown stops the next draw from revealing
        // the caret over the restored scroll.
        shownText = text; shownCursor = cursor();
    }
}
