package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/**
 * The {@link CardPainter} rings without its plate.
 *
 * <p>The equipped state draws two rings rather than three.
 */
@Environment(EnvType.CLIENT)
public class RingPainter extends CardPainter {

    public RingPainter(Theme theme, List<String> args) {
        super(theme, args);
    }

    @Override
    public void paint(DrawContext ctx, int x, int y, int w, int h) {
        // The selected states draw the same two rings as a card, and IDLE and LOCKED draw nothing.
        if (state != CardState.EQUIPPED) {
            rings(ctx, x, y, w, h);
            return;
        }

        // Only the middle and inner equip rings
        ctx.outline(x, y, w, h, equippedMiddle);
        // Both rings sit one pixel further out than on a card, as there is no outer ring.
        ctx.outline(x + 1, y + 1, w - 2, h - 2, equippedInner);
    }
}
