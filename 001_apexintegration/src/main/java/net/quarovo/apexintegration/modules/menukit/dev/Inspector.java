/*
 * Draws a developer overlay over a menu widget tree, and can also log that tree. For the overlay,
 * outline recurses through every visible widget and each WidgetGroup's children, tinting the
 * padding band and outlining the rect in a colour chosen by nesting depth. draw then adds a header
 * bar with the given measurements and open-clip count and, when a widget is hovered, a detail box
 * near the mouse. dump walks the same tree into one StringBuilder and logs it as a single indented
 * entry.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;

/** Dev mode: outlines every element, tints its padding, and shows details for the hovered one. */
@Environment(EnvType.CLIENT)
public final class Inspector {

    /**
     * Colours are picked by depth modulo the array length, so depth 6 reuses the first entry;
     * outline also reuses each colour's RGB part with a lower alpha for padding tints.
     */
    private static final int[] DEPTH_COLOURS = {
            0xA0FF5555, 0xA0FFAA00, 0xA055FF55, 0xA055FFFF, 0xA05599FF, 0xA0FF55FF
    };
    /**
     * Outline colour for a Label whose sharp check fails for the canvas unit; it replaces the
     * depth colour.
     */
    private static final int SOFT = 0xFFFFFF00;

    private Inspector() {}

    /** Outlines the whole tree and lists the hovered element's numbers at the mouse. */
    public static void draw(DrawContext ctx, Widget root, Widget hovered, String measurements, int unbalanced) {
        class_327 font = DrawContext.font();
        class_4587 pose = ctx.graphics.method_51448();
        pose.method_22903();
        // Everything drawn below comes after this pose call and the 8500 z translation, and before
        // pose.method_22909 at the end of the method.
        pose.method_46416(0.0F, 0.0F, 8500.0F);
        // Outlines are drawn first, so the header and detail box drawn afterwards sit on top of
        // them.
        outline(ctx, root, 0);

        String header = measurements + "  clips left open: " + unbalanced;
        // The bar is 11 tall and 6 wider than the header text, which leaves 3 on each side for
        // text drawn at x 3.
        ctx.fill(0, 0, font.method_1727(header) + 6, 11, 0xD0000000);
        // Any clip left open (unbalanced above 0) switches the text colour from 0xFFFFFFFF to
        // 0xFFFF5555.
        ctx.text(class_2561.method_43470(header), 3, 2, unbalanced > 0 ? 0xFFFF5555 : 0xFFFFFFFF, false);

        if (hovered != null) {
            List<String> lines = new ArrayList<>();
            // The first line names the tag, then the id only when it is set, then the runtime
            // class; it gets the highlight colour in the loop below.
            lines.add("<" + hovered.tag + ">" + (hovered.id == null ? "" : " #" + hovered.id)
                    + "  " + hovered.getClass().getSimpleName());
            lines.add("rect " + hovered.x + "," + hovered.y + " " + hovered.w + "x" + hovered.h);
            // Pairs the width and height fields with the w and h values, printed as "width=... ->
            // w".
            lines.add("width=" + hovered.width + " -> " + hovered.w
                    + "  height=" + hovered.height + " -> " + hovered.h);
            lines.add("margin " + hovered.margin + "  padding " + hovered.padding);
            // Source-location lines appear only for widgets that have a source, and the "via"
            // chain only when that source lists templates, joined with " > ".
            if (hovered.source != null) {
                lines.add(MenuXmlException.where(hovered.source));
                if (!hovered.source.templates().isEmpty()) lines.add("via " + String.join(" > ", hovered.source.templates()));
            }

            // Box width is the widest line plus 6, and its height is 10 per line plus 4, so three
            // lines whose widest is 120 give a 126 by 34 box.
            int width = 0;
            for (String line : lines) width = Math.max(width, font.method_1727(line));
            int boxW = width + 6;
            int boxH = lines.size() * 10 + 4;
            // The box sits 12 right of and below the mouse but is clamped to the canvas: with
            // mouse x 600, canvas width 640 and box width 126, x becomes min(612, 514) = 514. y
            // never goes above 12, so the box stays clear of the 11-tall header bar.
            int boxX = Math.max(0, Math.min((int) ctx.mouseX + 12, ctx.canvas.width() - boxW));
            int boxY = Math.max(12, Math.min((int) ctx.mouseY + 12, ctx.canvas.height() - boxH));
            ctx.fill(boxX, boxY, boxW, boxH, 0xE0000000);
            // The hovered rect is redrawn in 0xFFFFFFFF on top of its depth-coloured outline.
            ctx.outline(hovered.x, hovered.y, hovered.w, hovered.h, 0xFFFFFFFF);
            for (int i = 0; i < lines.size(); i++) {
                ctx.text(class_2561.method_43470(lines.get(i)), boxX + 3, boxY + 3 + i * 10,
                        i == 0 ? 0xFFFFFF55 : 0xFFFFFFFF, false);
            }
        }
        pose.method_22909();
    }

    private static void outline(DrawContext ctx, Widget widget, int depth) {
        // A hidden widget is skipped together with its whole subtree, because the recursion below
        // is never reached.
        if (!widget.visible) return;
        Insets pad = widget.padding;
        // Keeps the depth colour's RGB and replaces its alpha with 0x28, so padding tints are
        // fainter than the 0xA0 outlines.
        int tint = DEPTH_COLOURS[depth % DEPTH_COLOURS.length] & 0x00FFFFFF | 0x28000000;
        // Four bands cover the padding ring. The top and bottom strips span the full width, and
        // the left and right strips span only h minus pad.vertical() between them, so the corners
        // are filled once.
        ctx.fill(widget.x, widget.y, widget.w, pad.top(), tint);
        ctx.fill(widget.x, widget.y + widget.h - pad.bottom(), widget.w, pad.bottom(), tint);
        ctx.fill(widget.x, widget.y + pad.top(), pad.left(), widget.h - pad.vertical(), tint);
        ctx.fill(widget.x + widget.w - pad.right(), widget.y + pad.top(), pad.right(), widget.h - pad.vertical(), tint);

        // Only Labels can get the SOFT colour; every other widget keeps its depth colour.
        boolean soft = widget instanceof Label label && !label.sharp(ctx.canvas.unit());
        ctx.outline(widget.x, widget.y, widget.w, widget.h, soft ? SOFT : DEPTH_COLOURS[depth % DEPTH_COLOURS.length]);

        if (widget instanceof WidgetGroup group) {
            // Each child goes one depth deeper, so successive nesting levels step through
            // DEPTH_COLOURS.
            for (Widget child : group.children()) outline(ctx, child, depth + 1);
        }
    }

    /** Logs the widget tree with each element's rect. */
    public static void dump(Widget widget) {
        StringBuilder out = new StringBuilder("menukit subtree:");
        dump(widget, 0, out);
        // The whole tree becomes one log entry with one line per widget.
        ServerIntegrationMod.getLogger().info("[GGPLAYS] " + out);
    }

    private static void dump(Widget widget, int depth, StringBuilder out) {
        // Indents two spaces per level and writes "<tag> #id x,y wxh", with " hidden" added for
        // invisible widgets. Unlike in outline, the children of hidden widgets are still listed.
        out.append('\n').append("  ".repeat(depth)).append('<').append(widget.tag).append('>');
        if (widget.id != null) out.append(" #").append(widget.id);
        out.append(' ').append(widget.x).append(',').append(widget.y)
                .append(' ').append(widget.w).append('x').append(widget.h);
        if (!widget.visible) out.append(" hidden");
        if (widget instanceof WidgetGroup group) {
            for (Widget child : group.children()) dump(child, depth + 1, out);
        }
    }
}
