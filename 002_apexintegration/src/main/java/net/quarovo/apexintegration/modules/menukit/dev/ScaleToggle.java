/*
 * Draws a small box in the bottom-right corner of a menu canvas that shows the GUI scale option
 * and canvas.scale(), and cycles that option on each click. draw and click both compute the box
 * the same way, so the drawn area and the clickable area always match. The first click stores the
 * option in original. tick puts that value back and clears original once the current screen is no
 * longer a MenuScreen.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.Canvas;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.packets.network.RealmPacket;

/**
 * A toggle that cycles the GUI scale while a menu is open; the original scale returns once the
 * menu is left.
 */
@Environment(EnvType.CLIENT)
public final class ScaleToggle {

    private static final int PAD = 3;
    private static final int HEIGHT = 13;
    /**
     * Null means no change is outstanding. Otherwise it holds the option as it was before the
     * first click in the current menu.
     */
    private static Integer original;

    private ScaleToggle() {}

    /** Whether the toggle is available at all. */
    public static boolean shown() {
        return DevMode.enabled() || RealmPacket.onTestRealm();
    }

    public static void draw(DrawContext ctx, Canvas canvas, double mouseX, double mouseY) {
        class_2561 label = label(canvas);
        int[] box = box(canvas, label);
        boolean hot = inside(box, mouseX, mouseY);
        ctx.fill(box[0], box[1], box[2], box[3], hot ? 0xE0205080 : 0xC0000000);
        ctx.outline(box[0], box[1], box[2], box[3], 0xFF55FFFF);
        ctx.text(label, box[0] + PAD, box[1] + PAD, 0xFFFFFFFF, false);
    }

    /** Cycles the GUI scale on click; reports whether the click was on the toggle. */
    public static boolean click(Canvas canvas, double x, double y) {
        if (!inside(box(canvas, label(canvas)), x, y)) return false;
        class_310 minecraft = class_310.method_1551();
        int windowMax = minecraft.method_22683().method_4476(0, minecraft.method_1573());
        int current = Math.min(minecraft.field_1690.method_42474().method_41753(), windowMax);
        // The value is saved before the first change only, and unclamped, so tick restores the
        // value from before any of the clicks.
        if (original == null) original = minecraft.field_1690.method_42474().method_41753();
        // The option cycles through 0 to windowMax. With windowMax 4, the value 4 wraps to 0,
        // which label shows as Auto. A stored 6 is first clamped to 4 and so also wraps to 0.
        minecraft.field_1690.method_42474().method_41748((current + 1) % (windowMax + 1));
        minecraft.method_15993();
        return true;
    }

    /** Returns the real scale once the menu is left. */
    public static void tick(class_310 minecraft) {
        // Nothing is restored while a change is still outstanding inside a MenuScreen.
        if (original == null || minecraft.field_1755 instanceof MenuScreen) return;
        minecraft.field_1690.method_42474().method_41748(original);
        original = null;
        minecraft.method_15993();
    }

    private static class_2561 label(Canvas canvas) {
        int option = class_310.method_1551().field_1690.method_42474().method_41753();
        return class_2561.method_43470("GUI scale " + (option == 0 ? "Auto" : option) + " \u00b7 menu " + canvas.scale() + "x");
    }

    private static int[] box(Canvas canvas, class_2561 label) {
        int w = DrawContext.font().method_27525(label) + PAD * 2;
        // The box is {x, y, width, height}: the label width plus PAD on each side, HEIGHT tall,
        // and inset 4 pixels from the right and bottom edges.
        return new int[] {canvas.width() - w - 4, canvas.height() - HEIGHT - 4, w, HEIGHT};
    }

    private static boolean inside(int[] box, double x, double y) {
        // The test is half-open, so the pixels at x + width and y + height count as outside.
        return x >= box[0] && x < box[0] + box[2] && y >= box[1] && y < box[1] + box[3];
    }
}
