/*
 * Draws and handles a small button in the bottom-right corner of the menu canvas that cycles the
 * game's GUI scale option; it is meant to appear only in dev mode or on a test realm. draw and
 * click rebuild the same box from the current label, so the clickable area matches what was drawn.
 * click saves the option value read through field_1690.method_42474() before its first change, and
 * tick writes that value back once the current screen is no longer a MenuScreen, then clears it.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.Canvas;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.packets.RealmPacket;

/** Dev button that cycles the game's GUI scale from inside the menus. */
@Environment(EnvType.CLIENT)
public final class ScaleToggle {

    private static final int PAD = 3;
    private static final int HEIGHT = 13;

    /** The GUI scale the player had before we touched it, or null if we have not touched it. */
    private static Integer original;

    private ScaleToggle() {}

    public static boolean shown() {
        return DevMode.enabled() || RealmPacket.onTestRealm();
    }

    private static class_2561 label(Canvas canvas) {
        int option = class_310.method_1551().field_1690.method_42474().method_41753();
        // An option value of 0 is shown as "Auto"; the label also shows canvas.scale() as the menu
        // scale.
        return class_2561.method_43470("GUI scale " + (option == 0 ? "Auto" : option) + " \u00b7 menu " + canvas.scale() + "x");
    }

    private static int[] box(Canvas canvas, class_2561 label) {
        int w = DrawContext.font().method_27525(label) + PAD * 2;
        // Returns {x, y, w, h} anchored 4 in from the right and bottom edges, with width equal to
        // the label width plus PAD on each side. A 100-wide label gives w 106 and x equal to the
        // canvas width minus 110.
        return new int[] {canvas.width() - w - 4, canvas.height() - HEIGHT - 4, w, HEIGHT};
    }

    private static boolean inside(int[] box, double x, double y) {
        // Left and top edges are inclusive, right and bottom edges exclusive.
        return x >= box[0] && x < box[0] + box[2] && y >= box[1] && y < box[1] + box[3];
    }

    public static void draw(DrawContext ctx, Canvas canvas, double mouseX, double mouseY) {
        class_2561 label = label(canvas);
        int[] box = box(canvas, label);
        // The fill colour changes while the mouse is over the box.
        ctx.fill(box[0], box[1], box[2], box[3], inside(box, mouseX, mouseY) ? 0xE0205080 : 0xC0000000);
        ctx.outline(box[0], box[1], box[2], box[3], 0xFF55FFFF);
        ctx.text(label, box[0] + PAD, box[1] + PAD, 0xFFFFFFFF, false);
    }

    /** Cycles the game's GUI scale through every scale the window allows, remembering the player's own. */
    public static boolean click(Canvas canvas, double x, double y) {
        // A click outside the box returns false and changes nothing.
        if (!inside(box(canvas, label(canvas)), x, y)) return false;
        class_310 minecraft = class_310.method_1551();
        int max = minecraft.method_22683().method_4476(0, minecraft.method_1573());
        // Clamping to max keeps the cycle in range when the stored option is above what the window
        // allows.
        int current = Math.min(minecraft.field_1690.method_42474().method_41753(), max);
        // Only the first click records the original, so any number of clicks still restores the
        // player's own setting.
        if (original == null) original = minecraft.field_1690.method_42474().method_41753();
        // Steps through 0 to max, then wraps; with max 4 the values go 0, 1, 2, 3, 4, 0.
        minecraft.field_1690.method_42474().method_41748((current + 1) % (max + 1));
        minecraft.method_15993();
        return true;
    }

    /** Puts the player's scale back when they leave the menus. */
    public static void tick(class_310 minecraft) {
        // There is nothing to restore while original is null or while a MenuScreen is still open.
        if (original == null || minecraft.field_1755 instanceof MenuScreen) return;
        minecraft.field_1690.method_42474().method_41748(original);
        original = null;
        minecraft.method_15993();
    }
}
