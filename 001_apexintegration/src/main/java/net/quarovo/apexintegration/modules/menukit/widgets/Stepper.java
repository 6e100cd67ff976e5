package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * Integer spinner: {@code −} on the left, {@code +} on the right, the value
 * centred between them. A click on a side button steps by {@code step}, or
 * by {@code shift-step} while holding Shift; the value stays within
 * {@code min}..{@code max}.
 */
@Environment(EnvType.CLIENT)
public class Stepper extends Widget {

    public static final AttrTable<Stepper> ATTRS =
        AttrTable.extend(Widget.ATTRS, Stepper.class)
            .add("min", AttrTable.INT, null, (w, v) -> ((Stepper) w).min = v)
            .add("max", AttrTable.INT, null, (w, v) -> ((Stepper) w).max = v)
            .add("step", AttrTable.INT, null, (w, v) -> ((Stepper) w).step = v)
            .add("shift-step", AttrTable.INT, null, (w, v) -> ((Stepper) w).shiftStep = v);

    private static final int BUTTON = 18;   // side button width

    private int min;
    private int max = 99;
    private int step = 1;
    private int shiftStep = 10;
    private int value;

    private IntConsumer onChange;
    private int pressed;   // -1 / +1 while that side is held down

    private TextureRef face = TextureRef.NONE;
    private int textColour;

    @Override
    public AttrTable<? extends Stepper> attrs() { return ATTRS; }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        // The grey button texture as the side buttons' face.
        this.face = theme.texture("button-gray");
        this.textColour = theme.colour("text");
    }

    public int value() { return this.value; }

    public Stepper value(int value) {
        // Setting the value programmatically clamps it but fires no onChange and plays no sound.
        this.value = Math.max(this.min, Math.min(this.max, value));
        return this;
    }

    public Stepper onChange(IntConsumer listener) {
        this.onChange = listener;
        return this;
    }

    /* ---------------------------------------------------------------------
     * Layout — the value is rendered wide enough for the larger of the two
     * bounds, so the buttons never shift as the number changes.
     * ------------------------------------------------------------------ */

    @Override
    protected Dim measureContent(int availW, int availH) {
        class_327 font = DrawContext.font();
        // Both bounds are measured because either can be the wider string. With min −5 and max 99,
        // "−5" and "99" are compared.
        int digits = Math.max(font.method_1727(String.valueOf(this.min)),
            font.method_1727(String.valueOf(this.max)));
        // The width is two side buttons, the widest number and an 8 px margin; the height is 16.
        return new Dim(BUTTON * 2 + digits + 8, 16);
    }

    /** Which side a mouse-x falls in: −1 left, +1 right, 0 the value. */
    private int side(double mx) {
        if (mx < this.x + BUTTON) return -1;
        // Left is tested first, so on a field narrower than two buttons the overlap counts as
        // left.
        if (mx >= this.x + this.w - BUTTON) return 1;
        return 0;
    }

    @Override
    protected void draw(DrawContext ctx) {
        class_327 font = DrawContext.font();
        // Hover highlighting applies only while the mouse is inside the widget.
        int side = this.containsMouse ? this.side(ctx.mouseX) : 0;

        for (int s = -1; s <= 1; s += 2) {
            int bx = s < 0 ? this.x : this.x + this.w - BUTTON;
            // A button dims when the widget is disabled or the value already sits at the bound it
            // moves toward.
            boolean usable = this.enabled && (s < 0 ? this.value > this.min : this.value < this.max);
            String glyph = s < 0 ? "-" : "+";

            if (!usable) ctx.pushAlpha(0.5f);
            this.face.draw(ctx, bx, this.y, BUTTON, this.h);
            if (usable && side == s) ctx.fill(bx + 1, this.y + 1, BUTTON - 2, this.h - 2, 0x40FFFFFF);
            // The glyph drops 1 px while its side is held; the +1 in x nudges it right.
            ctx.text(class_2561.method_43470(glyph),
                bx + (BUTTON - font.method_1727(glyph)) / 2 + 1,
                DrawContext.inkY(this.y, this.h) + (this.pressed == s ? 1 : 0), this.textColour, true);
            if (!usable) ctx.popAlpha();
        }

        String shown = String.valueOf(this.value);
        ctx.text(class_2561.method_43470(shown),
            this.x + (this.w - font.method_1727(shown)) / 2, DrawContext.inkY(this.y, this.h),
            this.textColour, true);
    }

    @Override
    public boolean mouseDown(Click click) {
        if (click.button() != 0) return false;
        this.pressed = this.side(click.x());
        // A press on the value area is not consumed.
        return this.pressed != 0;
    }

    @Override
    public void mouseUp(Click click) {
        // Any release clears the held side, wherever the mouse is.
        this.pressed = 0;
    }

    @Override
    public void click(Click click) {
        // The side is taken from the click position, not from the side pressed on mouseDown.
        int s = this.side(click.x());
        int next;
        if (s != 0) {
            int dir = click.shift() ? this.shiftStep : this.step;
            // Clamping stops at the bound. With value 95, max 99 and shift-step 10, the result is
            // 99.
            next = Math.max(this.min, Math.min(this.max, this.value + s * dir));
        } else {
            return;   // a click on the value itself does nothing
        }
        // At a bound nothing changes, so no sound plays and onChange does not fire.
        if (next == this.value) return;
        this.value = next;
        this.playSound();
        if (this.onChange != null) this.onChange.accept(this.value);
    }

}
