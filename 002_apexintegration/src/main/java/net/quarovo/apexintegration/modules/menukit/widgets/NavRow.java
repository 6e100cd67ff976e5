/*
 * Draws one nav entry and forwards left clicks to its parent Nav. It paints the background first
 * (the current fill with two outlines, or the hover fill when enabled), then places the count and
 * tag right to left, then the item or texture icon in a 16 px box, and finally the label
 * ellipsized to whatever width remains. back, current, count and tag are package-visible because
 * Nav reads and writes them directly.
 */
package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/** One Nav row: [icon/item] label, current-row styling, optional tag and count badge.
 *  Disabled rows draw their icon at half alpha and a dimmed label. */
@Environment(EnvType.CLIENT)
public class NavRow extends Widget {
    public static final AttrTable<NavRow> ATTRS = AttrTable.extend(Widget.ATTRS, NavRow.class)
            .add("icon", AttrTable.TEXTURE, null, (x, v) -> x.icon = v)
            .add("label", AttrTable.TEXT, null, (x, v) -> x.label = v)
            .add("back", AttrTable.BOOL, null, (x, v) -> x.back = v);

    boolean back, current;
    int count;
    class_2561 tag;
    private TextureRef icon = TextureRef.NONE;
    private class_1799 item;
    private class_2561 label = class_2561.method_43473();

    private int hoverFill, currentFill, ringOuter, ringInner, white, dim, currentText, countText;

    @Override public AttrTable<? extends NavRow> attrs() { return ATTRS; }

    public NavRow label(class_2561 label) { this.label = label; return this; }
    /** Set a live item for the icon — drawn IN PLACE of the texture. */
    public NavRow item(class_1799 item) { this.item = item; return this; }
    public NavRow icon(TextureRef icon) { this.icon = icon; return this; }

    @Override public void onBuild(Theme theme) {
        // A back row with no sound of its own gets the theme's back sound, assigned before the
        // base onBuild runs.
        if (sound == null && back) sound = theme.soundOrNone("back");
        super.onBuild(theme);
        this.hoverFill = theme.colour("nav-hover");
        this.currentFill = theme.colour("nav-on");
        this.ringOuter = theme.colour("eq-out");
        this.ringInner = theme.colour("eq-mid");
        this.white = theme.colour("text");
        this.dim = theme.colour("dim");
        this.currentText = theme.colour("nav-current");
        this.countText = theme.colour("count");
    }

    @Override protected void draw(DrawContext ctx) {
        class_327 font = DrawContext.font();
        if (current) {
            ctx.fill(x, y, w, h, currentFill);
            ctx.outline(x, y, w, h, ringOuter);
            ctx.outline(x + 1, y + 1, w - 2, h - 2, ringInner);
        } else if (enabled && containsMouse) {
            ctx.fill(x, y, w, h, hoverFill);
        }
        // Text is centred vertically against a 7 px line height.
        int ty = y + (h - 7) / 2;
        int labelEnd = x + w - 4; // the label, tag and count end 4px before the right edge
        // Space is consumed right to left: starting 4 px inside the right edge, the count's width
        // plus a 4 px gap is taken first, then the tag's width plus a 4 px gap.
        if (count > 0) {
            String digits = Integer.toString(count);
            labelEnd -= font.method_1727(digits);
            ctx.text(class_2561.method_43470(digits), labelEnd, ty, countText, true);
            labelEnd -= 4;
        }
        if (tag != null && !tag.getString().isEmpty()) {
            labelEnd -= DrawContext.font().method_27525(tag);
            ctx.text(tag, labelEnd, ty, white, false);
            labelEnd -= 4;
        }
        // A non-empty item replaces the texture entirely and is not dimmed when disabled; an empty
        // stack falls back to the texture icon.
        if (item != null && !item.method_7960()) ctx.graphics.method_51427(item, x + 2, y + (h - 16) / 2);
        else {
            if (!enabled) ctx.pushAlpha(0.5f);
            icon.draw(ctx, x + 2, y + (h - 16) / 2, 16, 16);
            if (!enabled) ctx.popAlpha();
        }
        // The label starts at x + 22, just past the 16 px icon, so with no count or tag it gets w
        // - 26 px.
        ctx.text(DrawContext.ellipsize(label, labelEnd - (x + 22)), x + 22, ty, current ? currentText : enabled ? white : dim, true);
    }

    @Override public boolean mouseDown(Click click) { return click.button() == 0; }

    @Override public void click(Click click) {
        // A row outside a Nav ignores clicks.
        if (!(parent instanceof Nav nav)) return;
        // Reselecting the current row is silent, while back rows always play their sound.
        if (back || !current) playSound();
        nav.clicked(this);
    }
}
