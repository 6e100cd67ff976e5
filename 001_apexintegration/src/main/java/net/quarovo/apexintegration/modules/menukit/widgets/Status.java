package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;

/**
 * A one-line result note: <code>show(text, ok)</code> shows the text in the
 * theme's text or bad colour for {@link #SHOWN_MS}, fading out over the last
 * {@link #FADE_MS}. A new call replaces the previous note.
 */
@Environment(EnvType.CLIENT)
public class Status extends Widget {

    private static final long SHOWN_MS = 4000;
    private static final long FADE_MS = 300;

    /** Dim translucent box behind the label (white text must read on it). */
    private static final int BOX = 0x99000000;

    private class_2561 text;
    private boolean ok;
    private long until;

    private int white;
    private int bad;

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        this.white = theme.colour("text");
        this.bad = theme.colour("bad");
    }

    /**
     * Show a result. {@code (!)} marks and every {@code !} are stripped from
     * the text, and leading whitespace is trimmed.
     *
     * @param ok text colour for a result, bad colour for a warning
     */
    public void show(class_2561 text, boolean ok) {
        this.text = calm(text);
        this.ok = ok;
        // until must share the clock of ctx.time, which draw compares against. A new show restarts
        // the full 4000 ms.
        this.until = class_156.method_658() + SHOWN_MS;
    }

    /** Strips {@code (!)} and {@code !} marks, keeping every style. */
    private static class_2561 calm(class_2561 text) {
        class_5250 out = class_2561.method_43473();
        // A one-element array lets the lambda update the flag.
        boolean[] start = {true};
        text.method_27658((style, part) -> {
            // "(!)" is removed before "!". In the other order, "(!)" would leave "()" behind.
            String s = part.replace("(!)", "").replace("!", "");
            // Leading whitespace is stripped until the first non-empty part is kept. An all-blank
            // first part leaves start set, so the next part is stripped too.
            if (start[0]) s = s.stripLeading();
            if (!s.isEmpty()) {
                out.method_10852(class_2561.method_43470(s).method_27696(style));
                start[0] = false;
            }
            // Returning empty keeps the visitor going through every part.
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** Clear immediately. */
    public void clear() { this.text = null; }

    @Override
    protected Dim measureContent(int availW, int availH) {
        // Width 0 leaves the width to the parent layout. The height is one font line.
        return new Dim(0, DrawContext.font().field_1711);
    }

    @Override
    protected void draw(DrawContext ctx) {
        long remaining = this.until - ctx.time;
        // clear() takes effect on the next frame, because a null text draws nothing.
        if (this.text == null || remaining <= 0) return;

        boolean fading = remaining < FADE_MS;
        // Alpha falls linearly over the last 300 ms; at 150 ms left it is 0.5.
        if (fading) ctx.pushAlpha(remaining / (float) FADE_MS);

        net.minecraft.class_327 font = DrawContext.font();
        int tw = font.method_27525(this.text);
        int left = this.x + (this.w - tw) / 2;
        // The main box pads the text by 3 px on each side. The one-pixel side columns below are a
        // row shorter at top and bottom, which cuts the corners.
        ctx.fill(left - 3, this.y - 2, tw + 6, font.field_1711 + 2, BOX);
        ctx.fill(left - 4, this.y - 1, 1, font.field_1711, BOX);
        ctx.fill(left + tw + 3, this.y - 1, 1, font.field_1711, BOX);

        // ok chooses the text colour; otherwise the bad colour is used.
        ctx.text(this.text, left, this.y, this.ok ? this.white : this.bad, true);

        if (fading) ctx.popAlpha();
    }

}
