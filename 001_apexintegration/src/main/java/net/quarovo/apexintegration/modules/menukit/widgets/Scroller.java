package net.quarovo.apexintegration.modules.menukit.widgets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;

/**
 * The scroll maths a {@link ScrollBox} needs, in one place: the range, the glide
 * towards a jumped-to target, and the bar's thumb.
 *
 * <p>The offset is a float that eases towards its target, which is what makes the
 * wheel and the arrows glide rather than snap. When motion is reduced it jumps
 * straight there.
 */
@Environment(EnvType.CLIENT)
public final class Scroller {

    private double target;
    private double current;
    /** {@code content - viewport}, 0 when everything fits. */
    private int range = Integer.MAX_VALUE;
    /** The viewport extent on the scrolling axis, for paging. */
    private int view = 1;
    private long last;
    private boolean dragging;
    /**
     * MIN_VALUE is never a rounded offset, so the first advance() always reports a change.
     */
    private int reported = Integer.MIN_VALUE;

    // ---- range, and where we are ------------------------------------------------------

    /** Recompute the range from the two extents, keeping both ends in reach. */
    public void size(int view, int content) {
        // view floors at 1 for the thumb maths and paging. range starts at Integer.MAX_VALUE, so
        // an early scrollTo, such as a restored state before the first size(), survives until this
        // call clamps it.
        this.view = Math.max(1, view);
        this.range = Math.max(0, content - view);
        target = clamp(target);
        current = clamp(current);
    }

    private double clamp(double value) {
        return Math.max(0, Math.min(range, value));
    }

    public boolean overflows() {
        return range > 0;
    }

    /** The current offset, rounded for the clip. */
    public int offset() {
        return (int) Math.round(current);
    }

    public double target() {
        return target;
    }

    public boolean dragging() {
        return dragging;
    }

    // ---- moving it --------------------------------------------------------------------

    /** Move by {@code pixels} and glide there; true only when the position changed. */
    public boolean scrollBy(double pixels) {
        double to = clamp(target + pixels);
        // Compared against the target, so a step at an end returns false even mid-glide.
        if (to == target) {
            return false;
        }
        target = to;
        if (Motion.reduced()) {
            current = target;
        }
        return true;
    }

    /** Go to {@code pixels}, gliding unless told to jump or motion is reduced. */
    public void scrollTo(double pixels, boolean instant) {
        target = clamp(pixels);
        if (instant || Motion.reduced()) {
            current = target;
        }
    }

    /** Page by 80% of the viewport in {@code direction}. */
    public boolean page(int direction) {
        // A 200 px viewport pages by 160 px.
        return scrollBy(direction * view * 0.8);
    }

    /** Scroll just far enough that {@code [start, start + length)} is on screen. */
    public void reveal(int start, int length) {
        // Compares against the target, so reveals made during a glide build on where it is
        // heading. With view 100, target 0, start 150 and length 30, it scrolls to 80.
        if (start < target) {
            scrollTo(start, false);
        } else if (start + length > target + view) {
            scrollTo(start + length - view, false);
        }
    }

    /**
     * Ease towards the target. Returns whether the reported (rounded) position
     * changed since the last call.
     */
    public boolean advance(long now) {
        // The first call only records the time.
        long frame = last == 0 ? 0 : now - last;
        last = now;

        // The easing does not depend on frame rate: a 120 ms frame covers three quarters of the
        // gap.
        if (current != target) {
            // Halve the remaining distance every 60 ms.
            current += (target - current) * (1 - Math.pow(0.5, frame / 60.0));
            // The curve never reaches the target exactly, so it snaps once within a quarter pixel.
            if (Math.abs(target - current) < 0.25) {
                current = target;
            }
        }

        if (offset() == reported) {
            return false;
        }
        reported = offset();
        return true;
    }

    // ---- the bar's thumb --------------------------------------------------------------

    /** The thumb's length, with a floor so it stays something to hit. */
    public int thumbLength() {
        // The length is view²/(view + range), at least 8 and at most the track. View 100 and range
        // 300 give 25 px. The long product keeps view * view from overflowing.
        return range == 0 ? view : Math.min(view, Math.max(8, (int) ((long) view * view / (view + range))));
    }

    public int thumbStart() {
        // With view 100, thumb 25, range 300 and current 150, the thumb starts at round(37.5) =
        // 38.
        return range == 0 ? 0 : (int) Math.round((view - thumbLength()) * current / range);
    }

    /** A press on the track pages towards it; a press on the thumb starts a drag. */
    public void press(double at) {
        int thumb = thumbStart();
        if (at < thumb) {
            page(-1);
        } else if (at >= thumb + thumbLength()) {
            page(1);
        } else {
            dragging = true;
        }
    }

    /** Follow a drag along the track, the thumb keeping the pointer's offset. */
    public void drag(double along) {
        int slack = view - thumbLength();
        // There is no drag when the thumb fills the track.
        if (!dragging || slack <= 0) {
            return;
        }
        // One track pixel moves range/slack content pixels: 4 with slack 75 and range 300. Setting
        // the target too stops the glide from pulling back.
        current = clamp(current + along * range / slack);
        target = current;
    }

    public void release() {
        dragging = false;
    }

    /** Paint a track and its thumb along this scroller's own axis. */
    public void draw(DrawContext ctx, int x, int y, int thickness, boolean horizontal,
                     int trackColour, int thumbColour) {
        int thumb = thumbStart();
        int length = thumbLength();
        if (horizontal) {
            ctx.fill(x, y, view, thickness, trackColour);
            ctx.fill(x + thumb, y, length, thickness, thumbColour);
        } else {
            ctx.fill(x, y, thickness, view, trackColour);
            ctx.fill(x, y + thumb, thickness, length, thumbColour);
        }
    }
}
