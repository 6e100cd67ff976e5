/*
 * Draws a red banner across the top of the canvas that lists up to three menu XML errors, one
 * 10-pixel row each, plus a row counting the rest. The pose is pushed and shifted along z before
 * drawing and popped afterwards, so the offset stays limited to the banner.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_5348;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;

@Environment(EnvType.CLIENT)
public final class ErrorBanner {
    private ErrorBanner() {}

    /** Cap the shown errors; any further ones are summarized in a single extra line. */
    private static final int SHOWN = 3;

    public static void draw(DrawContext ctx, List<MenuXmlException> errors) {
        if (errors.isEmpty()) return;
        int shown = Math.min(SHOWN, errors.size());
        // With five errors, shown is 3 and rows is 4, so the background is 44 pixels tall and the
        // dark edge line sits at y 44.
        int rows = shown + (errors.size() > shown ? 1 : 0);
        int sw = ctx.canvas.width();

        class_4587 pose = ctx.graphics.method_51448();
        pose.method_22903();
        pose.method_46416(0.0f, 0.0f, 9000.0f);

        ctx.fill(0, 0, sw, rows * 10 + 4, 0xF0A01414);
        ctx.fill(0, rows * 10 + 4, sw, 1, 0xFF400000);

        for (int i = 0; i < shown; i++)
            ctx.text(DrawContext.ellipsize(class_5348.method_29430(errors.get(i).display()), sw - 8), 4, 3 + i * 10, 0xFFFFFFFF, false);

        if (errors.size() > shown)
            ctx.text(DrawContext.ellipsize(class_5348.method_29430("+" + (errors.size() - shown) + " more (see log)"),
                sw - 8), 4, 3 + shown * 10, 0xFFFFD0D0, false);

        pose.method_22909();
    }
}
