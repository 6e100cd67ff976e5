package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.BarPainter;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import org.lwjgl.glfw.GLFW;

/**
 * Horizontal integer slider: a coloured track filled up to the knob, plus a
 * knob that follows the cursor directly.
 *
 * <p>Drag, click, the arrow keys or the mouse wheel move it. {@code onChange}
 * fires on every value change; {@code onCommit} fires when a drag ends and
 * after each key or wheel step.
 */
@Environment(EnvType.CLIENT)
public class Slider extends Widget {

    public enum LabelSide {
        NONE,
        /** Current value, drawn after the track in the text colour. */
        RIGHT
    }

    public static final AttrTable<Slider> ATTRS =
        AttrTable.extend(Widget.ATTRS, Slider.class)
            .add("min", AttrTable.INT, null, (w, v) -> ((Slider) w).min = v)
            .add("max", AttrTable.INT, null, (w, v) -> ((Slider) w).max = v)
            .add("step", AttrTable.INT, null, (w, v) -> ((Slider) w).step = v)
            .add("shift-step", AttrTable.INT, null, (w, v) -> ((Slider) w).shiftStep = v)
            .add("label", AttrTable.oneOf(LabelSide.class), null, (w, v) -> ((Slider) w).label = v)
            .add("colour", AttrTable.NAME, null, (w, v) -> ((Slider) w).colour = v);

    private static final int KNOB_W = 6;
    private static final int KNOB_H = 14;
    private static final int TRACK_H = 7;
    private static final int LABEL_GAP = 5;

    /** The filled track's colour — a colour name looked up in the theme. */
    private String colour = "green";

    private int min;
    private int max = 100;
    private int step = 1;
    private int shiftStep = 5;
    private LabelSide label = LabelSide.NONE;
    private int value;
    private boolean dragging;

    private IntFunction<class_2561> format
        = v -> class_2561.method_43470(String.valueOf(v));

    private IntConsumer onChange;
    private IntConsumer onCommit;

    private BarPainter bar;
    private int knobColour;
    private int outlineColour;
    private int textColour;

    @Override
    public AttrTable<? extends Slider> attrs() { return ATTRS; }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        this.bar = new BarPainter(theme, List.of(this.colour));
        this.knobColour = theme.colour("white");
        this.outlineColour = theme.colour("outline");
        this.textColour = theme.colour("text");
    }

    /* ---------------------------------------------------------------------
     * Value model
     * ------------------------------------------------------------------ */

    public int value() { return this.value; }

    public Slider value(int value) {
        // Setting the value programmatically clamps it but fires neither onChange nor onCommit.
        this.value = Math.max(this.min, Math.min(this.max, value));
        return this;
    }

    public Slider format(IntFunction<class_2561> format) {
        this.format = format;
        this.markDirty();
        return this;
    }

    public Slider onChange(IntConsumer listener) {
        this.onChange = listener;
        return this;
    }

    public Slider onCommit(IntConsumer listener) {
        this.onCommit = listener;
        return this;
    }

    /* ---------------------------------------------------------------------
     * Layout
     * ------------------------------------------------------------------ */

    /**
     * Width reserved on the right for the label. Measured as the widths of the
     * formatted {@code min} and {@code max} strings (not the current value) so
     * the reservation holds steady as the value drags — the track never
     * re-flows. The leading {@link #LABEL_GAP} is added whenever a label shows.
     */
    private int labelWidth() {
        if (this.label == LabelSide.NONE) return 0;
        class_327 font = DrawContext.font();
        int span = Math.max(
            font.method_27525(this.format.apply(this.min)),
            font.method_27525(this.format.apply(this.max)));
        return LABEL_GAP + span;
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        // 80 px is the default track width; the label reservation is added on top.
        return new Dim(80 + labelWidth(), KNOB_H);
    }

    private int trackWidth() {
        // The track is what is left after padding and the label reservation, so the label never
        // overlaps it.
        return this.w - this.padding.horizontal() - labelWidth();
    }

    /* ---------------------------------------------------------------------
     * Input — the knob follows the cursor directly.
     * ------------------------------------------------------------------ */

    private void set(int value) {
        value = Math.max(this.min, Math.min(this.max, value));
        // An unchanged value after clamping fires no onChange.
        if (value == this.value) return;
        this.value = value;
        if (this.onChange != null) this.onChange.accept(this.value);
    }

    /** Move the value to the cursor — used on any click or drag on the track. */
    private void follow(Click click) {
        // A zero or negative step acts as 1, so the snapping division below never divides by zero.
        int stride = Math.max(1, click.shift() ? this.shiftStep : this.step);
        // trackX is the knob centre at its leftmost position, so the cursor maps to the knob's
        // centre, not its left edge.
        int trackX = this.x + this.padding.left() + KNOB_W / 2;
        // travel is how far the knob's left edge can move. With trackWidth 86 it is 80; with min 0
        // and max 100, a click 40 px right of trackX gives scaled 50.
        int travel = Math.max(1, this.trackWidth() - KNOB_W);
        double scaled = this.min + (click.x() - trackX) / (double) travel * (this.max - this.min);
        // Snapping is relative to min. With min 3 and stride 5, scaled 10.4 rounds to 10, (10 − 3)
        // / 5 = 1.4 rounds to 1, giving 8. set then clamps the result.
        int snapped = (int) (this.min + Math.round((Math.round(scaled) - this.min) / (double) stride) * stride);
        this.set(snapped);
    }

    @Override
    protected void draw(DrawContext ctx) {
        int trackX = this.x + this.padding.left();
        int width = this.trackWidth();
        // With min equal to max, t is 0, which avoids dividing by zero and pins the knob left.
        float t = this.max == this.min ? 0f : (this.value - this.min) / (float) (this.max - this.min);
        // The knob position — one formula shared by fill and knob.
        int knobX = trackX + Math.round((width - KNOB_W) * t);

        if (!this.enabled) ctx.pushAlpha(0.5f);

        // The track, filled to the knob centre.
        this.bar.frac = width <= 2 ? 0f
            : (knobX + KNOB_W / 2 - trackX - 1f) / (width - 2);
        // The frac set above measures the knob centre over the track's inner width, 1 px border
        // excluded. With width 86 and t 0.5, knobX is 40 past trackX and frac is (43 − 1) / 84 =
        // 0.5.
        this.bar.paint(ctx, trackX, this.y + (this.h - TRACK_H) / 2, width, TRACK_H);

        // 6×14 knob: an outline box with a filled centre.
        ctx.fill(knobX, this.y + (this.h - KNOB_H) / 2, KNOB_W, KNOB_H, this.outlineColour);
        // The fill is inset 1 px so the outline colour shows as a border.
        ctx.fill(knobX + 1, this.y + (this.h - KNOB_H) / 2 + 1, KNOB_W - 2, KNOB_H - 2, this.knobColour);
        if (this.focused || this.dragging) {
            // The focus and drag ring sits 1 px outside the knob.
            ctx.outline(knobX - 1, this.y + (this.h - KNOB_H) / 2 - 1, KNOB_W + 2, KNOB_H + 2, this.knobColour);
        }

        if (this.label == LabelSide.RIGHT) {
            ctx.text(this.format.apply(this.value), trackX + width + LABEL_GAP,
                DrawContext.inkY(this.y, this.h), this.textColour, true);
        }

        // This pairs with the pushAlpha above; both test enabled, which must not change during
        // draw.
        if (!this.enabled) ctx.popAlpha();
    }

    @Override
    public boolean mouseDown(Click click) {
        // Only the left button starts a drag.
        if (click.button() != 0) return false;
        // Presses right of the track (the label area) are ignored.
        int rail = this.x + this.padding.left() + this.trackWidth();
        if (click.x() >= rail) return false;
        // dragging lets mouseUp commit only for a press that began on this slider.
        this.dragging = true;
        this.follow(click);
        return true;
    }

    @Override
    public void mouseDrag(Click click, double deltaX, double deltaY) {
        if (this.dragging) this.follow(click);
    }

    @Override
    public void mouseUp(Click click) {
        if (!this.dragging) return;
        this.dragging = false;
        // The sound and onCommit fire on every drag release, even when the value did not change.
        this.playSound();
        if (this.onCommit != null) this.onCommit.accept(this.value);
    }

    @Override
    public boolean focusable() { return true; }

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        // Left/right arrows move by one step; modifiers do not change the step.
        if (key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_RIGHT) return false;
        // Arrow keys always use step, never shiftStep. At a bound, set changes nothing but
        // onCommit still fires.
        this.set(this.value + (key == GLFW.GLFW_KEY_LEFT ? -this.step : this.step));
        if (this.onCommit != null) this.onCommit.accept(this.value);
        return true;
    }

    @Override
    public boolean wheel(double mouseX, double mouseY, double amount) {
        // Each wheel event moves exactly one step, whatever the size of amount.
        this.set(this.value + (amount > 0 ? this.step : -this.step));
        if (this.onCommit != null) this.onCommit.accept(this.value);
        return true;
    }

}
