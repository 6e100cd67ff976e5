/*
 * Draws a horizontal meter: an outline, an inset track and a fill whose width follows frac, edged
 * with a light top line and a dark bottom line. Fill colours come from the theme's bar-<style>
 * keys, or are derived from any other colour the theme can parse.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code bar <style> [frac]} — a small meter. */
@Environment(EnvType.CLIENT)
public class BarPainter implements Painter {

    private final int outline, track;
    private int fill, light, dark;
    /** The level to draw. */
    public float frac;

    /**
     * With no args, the style name is "style", so bar-style is looked up. A second arg sets the
     * start level; a non-numeric one throws from parseFloat.
     */
    public BarPainter(Theme theme, List<String> args) {
        this.outline = theme.colour("outline");
        this.track = theme.colour("nav-well");
        colour(theme, args.isEmpty() ? "style" : args.get(0));
        if (args.size() > 1) {
            this.frac = Float.parseFloat(args.get(1));
        }
    }

    /** Take the fill off a theme bar style; unknown names parse as a colour. */
    public void colour(Theme theme, String name) {
        // Without a bar-<name> key, the name is parsed as a colour and the shades are derived;
        // with one, the matching -light and -dark keys are read beside it.
        if (!theme.hasColour("bar-" + name)) {
            colour(theme.parseColour(name));
            return;
        }
        fill = theme.colour("bar-" + name);
        light = theme.colour("bar-" + name + "-light");
        dark = theme.colour("bar-" + name + "-dark");
    }

    public void colour(int colour) {
        fill = DrawContext.opaque(colour);
        // light moves each channel 40% toward 255 and dark 30% toward 0: a channel of 100 becomes
        // 162 and 70.
        light = mix(fill, 0xFFFFFFFF, 0.4f);
        dark = mix(fill, 0xFF000000, 0.3f);
    }

    private static int mix(int from, int to, float amount) {
        int r = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * amount);
        int g = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * amount);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * amount);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, w, h, outline);
        ctx.fill(x + 1, y + 1, w - 2, h - 2, track);
        // frac is clamped to 0–1 and the width truncated: w = 52 with frac 0.5 fills 25 px, and
        // frac 1.5 fills all 50 inner px.
        int filled = (int) ((w - 2) * Math.max(0f, Math.min(1f, frac)));
        ctx.fill(x + 1, y + 1, filled, h - 2, fill);
        ctx.fill(x + 1, y + 1, filled, 1, light);
        ctx.fill(x + 1, y + h - 2, filled, 1, dark);
    }
}
