package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A menu button: a themed face with its caption and optional icon centred on it. It draws its own
 * pressed state and hover tint.
 */
@Environment(EnvType.CLIENT)
public class Button extends Widget {

    /**
     * This widget's own attributes: the {@code colour} that picks which {@code button-<colour>} face
     * to use, an optional {@code texture} to override the face outright, the {@code label} caption (the
     * main text) and the {@code label-shift} caption used instead while Shift is held, and an optional
     * {@code icon} drawn beside the label.
     */
    public static final AttrTable<Button> ATTRS = AttrTable.<Button>extend(Widget.ATTRS, Button.class)
            .add("colour",      AttrTable.NAME,    null, (w, v) -> w.colour = v)
            .add("texture",     AttrTable.TEXTURE, null, (w, v) -> w.texture = v)
            .add("label",       AttrTable.TEXT,    null, Button::label)
            .add("label-shift", AttrTable.TEXT,    null, (w, v) -> w.labelShift = v)
            .add("icon",        AttrTable.TEXTURE, null, (w, v) -> w.icon = v);

    // How long a click keeps the button drawn pressed.
    private static final long PRESS_MS = 80;

    /** The font the caption is lettered in. */
    private static final net.minecraft.class_2960 FONT =
            net.minecraft.class_2960.method_60655("apexintegration", "button");

    private String colour = "green";
    private net.quarovo.apexintegration.modules.menukit.theme.TextureRef texture;
    private net.quarovo.apexintegration.modules.menukit.theme.TextureRef face =
            net.quarovo.apexintegration.modules.menukit.theme.TextureRef.NONE;
    private net.minecraft.class_2561 label = net.minecraft.class_2561.method_43473();
    private net.minecraft.class_2561 labelShift;
    private net.quarovo.apexintegration.modules.menukit.theme.TextureRef icon =
            net.quarovo.apexintegration.modules.menukit.theme.TextureRef.NONE;
    private Theme theme;

    // Lettering colours, looked up from the theme.
    private int textColour;
    private int shadowColour;
    private int dimColour;

    // A pending button draws pressed, without hover, and ignores clicks.
    private boolean pending;
    // Whether the left button is held down on this button.
    private boolean down;
    private long pressedUntil;
    private java.util.function.Consumer<net.quarovo.apexintegration.modules.menukit.core.Click> onClick;

    @Override public AttrTable<? extends Button> attrs() { return ATTRS; }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        this.theme = theme;
        // An explicit texture wins over the theme's button-<colour> face.
        face = texture != null ? texture : theme.texture("button-" + colour);
        dimColour = theme.colour("dim");
        letterColours();
    }

    private void letterColours() {
        // A colour may define its own lettering and shadow colours; otherwise the theme's text
        // colour and no shadow.
        String key = "button-" + colour + "-text";
        String shade = "button-" + colour + "-shadow";
        textColour = theme.colour(theme.hasColour(key) ? key : "text");
        // A shadow colour of exactly 0 counts as no shadow; draw() skips the shadow when it is 0.
        shadowColour = theme.hasColour(shade) ? theme.colour(shade) : 0;
    }

    /** Sets the handler run on a click. */
    public Button onClick(java.util.function.Consumer<net.quarovo.apexintegration.modules.menukit.core.Click> onClick) {
        this.onClick = onClick; return this;
    }

    /** Marks the button pending: drawn pressed, without hover, and ignoring clicks. */
    public Button pending(boolean pending) { this.pending = pending; return this; }

    /** Replaces the caption and marks the widget dirty, so the button is measured again. */
    public Button label(net.minecraft.class_2561 label) {
        this.label = label;
        markDirty();
        return this;
    }

    /** Re-themes the button onto another colour. */
    public Button colour(String colour) {
        this.colour = colour;
        if (theme == null) return this;   // not built yet: onBuild applies it
        // Re-theming keeps a face that was given as an explicit texture.
        if (texture == null) face = theme.texture("button-" + colour);
        letterColours();
        return this;
    }

    /** An optional icon drawn before the label. */
    public Button icon(net.quarovo.apexintegration.modules.menukit.theme.TextureRef icon) {
        this.icon = icon; markDirty(); return this;
    }

    @Override
    protected net.quarovo.apexintegration.modules.menukit.core.Dim measureContent(int aw, int ah) {
        net.minecraft.class_327 font = DrawContext.font();
        // The wider of the two captions, so the button holds still when Shift brings the other one in.
        int text = Math.max(font.method_27525(lettered(label)),
                labelShift == null ? 0 : font.method_27525(lettered(labelShift)));
        int glyph = icon.isNone() ? 0 : 16;   // icons draw at 16px
        // A caption gets 16px of padding; an empty one still keeps at least a 16px square.
        return new net.quarovo.apexintegration.modules.menukit.core.Dim(
                text == 0 ? Math.max(16, glyph) : text + 16 + (glyph > 0 ? glyph + 2 : 0), 16);
    }

    @Override
    protected void draw(DrawContext ctx) {
        // The button stays pressed for PRESS_MS after a click, even once the mouse has been
        // released.
        boolean pressed = pending || down || ctx.time < pressedUntil;

        // A disabled button draws at half alpha.
        if (!enabled) ctx.pushAlpha(0.5f);
        face.draw(ctx, x, y, w, h);
        // Light hover tint.
        if (enabled && !pending && containsMouse)
            ctx.fill(x + 1, y + 1, w - 2, h - 2, 0x40FFFFFF);

        net.minecraft.class_327 font = DrawContext.font();
        // Holding Shift shows the alternate caption when there is one.
        net.minecraft.class_2561 caption = labelShift != null && net.minecraft.class_437.method_25442()
                ? labelShift : label;
        caption = lettered(caption);
        int text = font.method_27525(caption);
        int glyph = icon.isNone() ? 0 : 16;
        int gap = 2;
        // The gap is added only when there is both an icon and text.
        int content = text + glyph + (text > 0 && glyph > 0 ? gap : 0);
        // Content wider than the button starts left of x.
        int left = x + (w - content) / 2;
        int press = pressed ? 1 : 0;   // the content steps down one pixel while pressed

        icon.draw(ctx, left, y + (h - 16) / 2 + press, 16, 16);
        if (text > 0) {
            // The caption is right-aligned inside the content, so it follows the icon.
            int lx = left + content - text;
            // For h = 16 the caption's top lands at y + 3.
            int ly = y + (h - 6) / 2 - 2 + press;
            // The shadow sits one pixel below the lettering.
            if (enabled && shadowColour != 0) ctx.text(caption, lx, ly + 1, shadowColour, false);
            ctx.text(caption, lx, ly, enabled ? textColour : dimColour, false);
        }

        // This pairs with the pushAlpha above; both test enabled.
        if (!enabled) ctx.popAlpha();
    }

    /** Wraps the text under an empty root styled with {@link #FONT}, so its parts keep their own
     *  colours and styles. */
    private static net.minecraft.class_2561 lettered(net.minecraft.class_2561 text) {
        return net.minecraft.class_2561.method_43473().method_10852(text)
                .method_27694(s -> s.method_27704(FONT));
    }

    @Override
    public boolean mouseDown(net.quarovo.apexintegration.modules.menukit.core.Click click) {
        // Only the left button presses it.
        if (click.button() != 0) return false;
        // A pending button still claims the press but never shows it as held.
        down = !pending;
        return true;
    }

    @Override
    public void mouseUp(net.quarovo.apexintegration.modules.menukit.core.Click click) { down = false; }

    /** Unless pending, shows the press briefly, plays the click sound and runs the handler. */
    @Override
    public void click(net.quarovo.apexintegration.modules.menukit.core.Click click) {
        if (pending) return;
        // The press shows for 80 ms after the click.
        pressedUntil = net.minecraft.class_156.method_658() + PRESS_MS;
        playSound();
        // A button without a handler still shows the press and plays its sound.
        if (onClick != null) onClick.accept(click);
    }
}
