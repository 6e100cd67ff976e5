package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.List;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.anim.Easing;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.anim.Sequence;
import net.quarovo.apexintegration.modules.menukit.anim.Tween;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * Reel. A vertical strip of {@link ReelEntry} cells that scrolls past a marker and
 * can spin to land on one.
 *
 * <p>Two motions share one offset. While idle it drifts at {@code loop-speed}.
 * {@link #spin} animates the offset by a {@link Tween}, so a stop is a glide rather
 * than a teleport, and {@link #onLand} reports the cell it came to rest on.
 *
 * <p>The offset wraps by the strip's length. {@link #landed()} reports whichever
 * cell is under the marker.
 *
 * <p>Each cell draws with its alpha dropped as it nears the viewport edge, a
 * linear fade whose length is {@code fade} pixels.
 */
@Environment(EnvType.CLIENT)
public class Reel extends Widget {

    /** Which way the strip runs. */
    public enum Direction { UP, DOWN }

    public static final AttrTable<Reel> ATTRS = AttrTable.<Reel>extend(Widget.ATTRS, Reel.class)
            .add("entry", AttrTable.INT, null, (r, v) -> r.pitch = v)
            .add("marker", AttrTable.NAME, null, Reel::marker)
            .add("direction", AttrTable.oneOf(Direction.class), null, (r, v) -> r.up = (v == Direction.UP))
            .add("loop-speed", AttrTable.FLOAT, null, (r, v) -> r.loopSpeed = v)
            .add("fade", AttrTable.INT, null, (r, v) -> r.fade = v)
            .add("tick-sound", AttrTable.SOUND, null, (r, v) -> r.tickSound = v)
            .add("tick-min-gap", AttrTable.DURATION, null, (r, v) -> r.tickGap = v);

    /** {@link #spin} settles this fast when motion is reduced. */
    private static final int REDUCED_MS = 800;

    /**
     * Every cell is this many pixels tall. landed(), spin and draw all divide by it.
     */
    private int pitch = 32;
    /** The marker's height within the viewport; -1 for the centre. */
    private int markerY = -1;
    private boolean up = true;
    private float loopSpeed;
    private int fade;
    private Theme.Sound tickSound = Theme.Sound.NONE;
    private int tickGap = 30;

    private List<ReelEntry> entries = List.of();

    /** The strip's scroll position, in pixels. */
    private double offset;
    private Sequence spin;
    /**
     * Set when a spin settles. It stops the drift until loop() clears it.
     */
    private boolean landedOn;
    private IntConsumer onLand;

    /**
     * lastFrame 0 means no frame has been drawn yet, so the first draw does not drift. lastCell is
     * the cell that was under the marker on the last frame, for the tick sound.
     */
    private long lastFrame, lastTick, lastCell;
    /** The entry under the mouse, found by the last paint. */
    private ReelEntry underMouse;

    @Override
    public AttrTable<? extends Reel> attrs() {
        return ATTRS;
    }

    /**
     * "center" leaves markerY as it is. Any other value must be a whole number, and a negative one
     * also reads as the centre.
     */
    private void marker(String value) {
        if (value.equals("center")) {
            return;
        }
        try {
            markerY = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("expected center or a whole number");
        }
    }

    // ---- the model, pushed in from Java -----------------------------------------------

    /** The strip to scroll, in the caller's order. */
    public Reel entries(List<ReelEntry> value) {
        this.entries = value;
        return this;
    }

    /** Set the drift speed in pixels per second and let the reel drift again. */
    public Reel loop(float speed) {
        this.loopSpeed = speed;
        this.landedOn = false;
        return this;
    }

    /** Run {@code callback} with the landed cell when a {@link #spin} settles. */
    public Reel onLand(IntConsumer callback) {
        this.onLand = callback;
        return this;
    }

    // ---- the cell and the marker ------------------------------------------------------

    private int markerLine() {
        return markerY < 0 ? h / 2 : markerY;
    }

    /** The cell sitting in the marker, wrapped onto the strip; -1 when empty. */
    public int landed() {
        if (entries.isEmpty()) {
            return -1;
        }
        // This is the cell whose pixel band holds the marker line. With pitch 32, five entries,
        // marker 48 and offset -64, floor(-16 / 32) = -1, which floorMod wraps to 4.
        return (int) Math.floorMod((long) Math.floor((offset + markerLine()) / (double) pitch), (long) entries.size());
    }

    /**
     * Spin to stop with {@code target} under the marker. It settles after
     * {@code extra} whole laps, always moving in the strip's direction, so a reel
     * never rolls visibly backwards. When it settles the landed cell goes to the
     * {@link #onLand} callback.
     */
    public Sequence spin(int target, int durationMs, int extra, Easing easing) {
        // Stop a running spin first, so two tweens never write the offset at once.
        if (spin != null) {
            spin.cancel();
        }
        if (entries.isEmpty()) {
            // An empty strip still returns a started sequence, and onLand is not called.
            return ui.animator().sequence().start();
        }

        boolean reduced = Motion.reduced();
        double strip = (double) entries.size() * pitch;
        double start = offset;

        // The settle point, ahead of the current offset in the strip's direction. Reduced
        // motion drops the extra laps and shortens the glide.
        double aim = (double) target * pitch + pitch / 2.0 - markerLine();
        double stop = start + (up ? 1 : -1) * (reduced ? 0 : extra) * strip;
        // end is the first offset at or past stop, in the strip's direction, that equals aim
        // modulo the strip. Going up with five cells (160 px), start 100 and extra 2: stop is 420,
        // end is 420 + 92 = 512, and 512 mod 160 = 32.
        double end = up ? stop + mod(aim - stop, strip) : stop - mod(stop - aim, strip);

        spin = ui.animator().sequence()
                .always()
                .then(Tween.of(0f, 1f, reduced ? REDUCED_MS : durationMs, easing,
                        v -> offset = start + (end - start) * v))
                .call(() -> {
                    // Snap to the exact end, so the marker and landed() agree to the pixel.
                    offset = end;
                    // spin is cleared before onLand runs, so the callback can start a new spin
                    // without cancelling this finished one.
                    spin = null;
                    landedOn = true;
                    if (onLand != null) {
                        onLand.accept(landed());
                    }
                });
        return spin.start();
    }

    /**
     * Java's % keeps the dividend's sign. This keeps the result in [0, by), e.g. mod(-388, 160) =
     * 92.
     */
    private static double mod(double value, double by) {
        return ((value % by) + by) % by;
    }

    // ---- layout, rendering, picking ---------------------------------------------------

    @Override
    protected Dim measureContent(int availW, int availH) {
        // Three rows by default: the marker row plus one either side.
        return new Dim(35, pitch * 3);
    }

    @Override
    protected void draw(DrawContext ctx) {
        underMouse = null;
        int count = entries.size();
        if (count == 0) {
            return;
        }

        double strip = (double) count * pitch;

        // Drift only while idle, not landed, after a first frame, and at a nonzero speed. The
        // result is wrapped into [0, strip). At 40 px/s, a 50 ms frame moves 2 px.
        if (spin == null && !landedOn && lastFrame != 0 && loopSpeed != 0) {
            offset = mod(offset + (up ? 1 : -1) * loopSpeed * (ctx.time - lastFrame) / 1000.0, strip);
        }
        // Updated on every frame, spinning or not, so a drift that resumes does not jump by the
        // time spent still.
        lastFrame = ctx.time;

        long cell = (long) Math.floor((offset + markerLine()) / (double) pitch);
        // One tick per change of the cell under the marker, only while spinning and no closer
        // together than tickGap ms. lastCell still moves when a tick is skipped, so skipped ticks
        // are never played late.
        if (cell != lastCell && spin != null && ctx.time - lastTick >= tickGap) {
            tickSound.play();
            lastTick = ctx.time;
        }
        lastCell = cell;

        ctx.pushClip(x, y, w, h);
        // Start with the cell whose top is at or above the viewport top, and stop once a top
        // passes the bottom. Indices may be negative or past the list; floorMod wraps them.
        long first = (long) Math.floor(offset / pitch);
        for (long index = first; index * pitch - offset < h; index++) {
            int cellY = y + (int) Math.round(index * pitch - offset);
            ReelEntry entry = entries.get((int) Math.floorMod(index, (long) count));

            // The fade is by how far the cell centre is from the nearer edge, as a
            // fraction of the fade length.
            float alpha = fade <= 0 ? 1f : Math.max(0f, Math.min(1f,
                    Math.min(cellY + pitch / 2f - y, (y + h) - (cellY + pitch / 2f)) / fade));
            // With fade 16, a cell whose centre is 8 px inside an edge draws at 0.5, and one
            // centred past the edge draws at 0. Only faded cells push an alpha, and each push is
            // paired with a pop.
            if (alpha < 1f) {
                ctx.pushAlpha(alpha);
            }
            entry.draw(ctx, x, cellY, w, pitch);
            if (alpha < 1f) {
                ctx.popAlpha();
            }

            // underMouse was cleared at the top of draw, so an empty strip or a pointer off the
            // cells shows no tooltip.
            if (containsMouse && ctx.mouseY >= cellY && ctx.mouseY < cellY + pitch) {
                underMouse = entry;
            }
        }
        ctx.popClip();
    }

    @Override
    public Object saveState() {
        // Only the offset is saved, not a running spin. restoreState ignores anything but a
        // Double.
        return offset;
    }

    @Override
    public void restoreState(Object state) {
        if (state instanceof Double at) {
            offset = at;
        }
    }

    // ---- tooltips ---------------------------------------------------------------------

    @Override
    public boolean hasTooltip() {
        return underMouse != null;
    }

    @Override
    public List<class_2561> tooltipLines() {
        return underMouse == null ? List.of() : underMouse.tooltip();
    }

    @Override
    public class_1799 tooltipItem() {
        return underMouse == null ? null : underMouse.tooltipItem();
    }
}
