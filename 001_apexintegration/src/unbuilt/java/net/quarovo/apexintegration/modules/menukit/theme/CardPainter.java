/*
 * Paints a two-tone card: the upper part uses the top outline and the first two body colours, the
 * lower part the bottom outline and the last two. Rings are added by state. state comes from the
 * first argument and is public, so callers can change it between paints.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/** {@code card [state]} — the backing behind a slot icon. */
@Environment(EnvType.CLIENT)
public class CardPainter implements Painter {

    public CardState state = CardState.IDLE;

    private final int outlineTop;
    private final int outlineBottom;
    private final int[] normal;
    private final int[] locked;
    private final int white;
    private final int cyan;
    private final int equippedOuter;
    private final int equippedMiddle;
    private final int equippedInner;

    public CardPainter(Theme theme, List<String> args) {
        // The argument is upper-cased with Locale.ROOT and dashes become underscores, so
        // "selected-equipped" gives SELECTED_EQUIPPED; an unknown name makes valueOf throw
        // IllegalArgumentException.
        if (!args.isEmpty()) {
            this.state = CardState.valueOf(args.get(0).toUpperCase(Locale.ROOT).replace('-', '_'));
        }
        this.outlineTop = theme.colour("slot-out-t");
        this.outlineBottom = theme.colour("slot-out-b");
        // Body colours by index: 0 and 1 fill the upper part inset one and two pixels, 2 and 3 the
        // lower part the same way. locked replaces this array only in LOCKED state.
        this.normal = new int[] {theme.colour("slot-hi"), theme.colour("slot-top"), theme.colour("slot-lip"), theme.colour("slot-bot")};
        this.locked = new int[] {theme.colour("locked-hi"), theme.colour("locked-top"), theme.colour("locked-lip"), theme.colour("locked-bot")};
        this.white = theme.colour("white");
        this.cyan = theme.colour("cyan");
        this.equippedOuter = theme.colour("eq-out");
        this.equippedMiddle = theme.colour("eq-mid");
        this.equippedInner = theme.colour("eq-in");
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        // The split is at 55% of the height, truncated. For h = 20, half = 11: the top outline
        // covers rows 0–10, body[0] rows 1–10, body[1] rows 2–10, body[2] rows 11–18 and body[3]
        // rows 11–17, so row 19 stays bottom outline.
        int half = (int) (h * 0.55);
        int[] body = state == CardState.LOCKED ? locked : normal;
        ctx.fill(x, y, w, h, outlineBottom);
        ctx.fill(x, y, w, half, outlineTop);
        ctx.fill(x + 1, y + 1, w - 2, half - 1, body[0]);
        ctx.fill(x + 2, y + 2, w - 4, half - 2, body[1]);
        ctx.fill(x + 1, y + half, w - 2, h - 1 - half, body[2]);
        ctx.fill(x + 2, y + half, w - 4, h - 2 - half, body[3]);
        // SELECTED_EQUIPPED takes the selection rings, white outside cyan, not the three equipped
        // rings; IDLE and LOCKED draw no rings.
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
