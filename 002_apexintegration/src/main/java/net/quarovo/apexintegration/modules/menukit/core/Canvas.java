package net.quarovo.apexintegration.modules.menukit.core;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * The virtual render canvas. It maps virtual px (at least 640x360) onto the framebuffer
 * through a <i>unit</i> (framebuffer px per virtual px), which is an integer scale times the
 * user's size percentage, or a fractional scale when the framebuffer is smaller than 640x360.
 * It also keeps a clip stack in virtual units.
 */
@Environment(EnvType.CLIENT)
public class Canvas {

    // minimum virtual canvas size
    public static final int MIN_W = 640;
    public static final int MIN_H = 360;
    /** Share of the canvas taken by the center menu panel. */
    public static final float MENU_SHARE = 0.7f;

    public static final int MENU_MAX_W = 672;
    public static final int MENU_MAX_H = 378;
    /** Minimum menu height. */
    public static final int MENU_MIN_H = 377;

    // user size percentages: range and step
    public static final int MIN_SIZE = 50, MAX_SIZE = 150, SIZE_STEP = 10;

    private int framebufferWidth = MIN_W, framebufferHeight = MIN_H;

    private double guiScale = 1.0;

    // integer base scale
    private int scale = 1;

    // true if the framebuffer is smaller than the minimum canvas and a fractional unit is used
    private boolean scaledDown;

    // framebuffer px per virtual px
    private float unit = 1f;
    private int width = MIN_W, height = MIN_H;

    // the center menu panel size, in virtual px
    private int menuWidth = MIN_W, menuHeight = MIN_H;

    // clip rects {x, y, w, h} in virtual units; top of the stack is the active one
    private final ArrayDeque<int[]> clips = new ArrayDeque<>();

    // framebuffer offset of the canvas when a size is forced
    private int originX, originY;

    private boolean forced;

    /**
     * Update on framebuffer resize, gui-scale change or the user-set size setting.
     *
     * @param size the user's size percentage; the closest supported size is used
     * @param forcedSize if not null, the virtual size to use, centered in the framebuffer
     */
    public void update(int framebufferWidth, int framebufferHeight, int guiScaleOption, double guiScale, int size,
                       Dim forcedSize) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.guiScale = guiScale;

        int integer = base(framebufferWidth, framebufferHeight, guiScaleOption, guiScale);
        // For a 1920x1080 framebuffer, fit = min(1, 3, 3) = 1. For 960x300, fit = min(1, 1.5,
        // 0.833) = 0.833, which scales down.
        float fit = Math.min(1f, Math.min(framebufferWidth / (float) MIN_W, framebufferHeight / (float) MIN_H));

        this.scale = integer;
        this.scaledDown = fit < 1f;
        // When scaled down, the user's size is ignored. Otherwise, base 2 at size 150 gives unit
        // 3.0, and an unsupported size snaps to the nearest listed one.
        this.unit = scaledDown ? (integer * fit) : ((size(sizes(framebufferWidth, framebufferHeight,
                guiScaleOption, guiScale), size) * integer) / 100f);

        // The canvas box is derived before any forced size and is only used below to measure how
        // much room the forced size has.
        int[] dim = box(framebufferWidth, framebufferHeight, unit);
        this.width = dim[0]; this.height = dim[1]; this.menuWidth = dim[2]; this.menuHeight = dim[3];
        this.originX = 0; this.originY = 0;
        this.forced = forcedSize != null;
        
        if (forcedSize != null) {
            // shrink the unit if the forced size does not fit, then center it
            this.unit *= Math.min(1f, Math.min(width / (float) forcedSize.w(), height / (float) forcedSize.h()));
            this.width = forcedSize.w();
            this.height = forcedSize.h();
            this.menuWidth = width;
            this.menuHeight = height;
            // A nonzero origin only happens with a forced size. It centers the forced size as
            // width * unit framebuffer px.
            this.originX = Math.round((framebufferWidth - width * unit) / 2f);
            this.originY = Math.round((framebufferHeight - height * unit) / 2f);
        }
    }

    /**
     * Largest integer scale (up to the GUI scale option, 0 = auto) at which the minimum canvas fits,
     * limited to half the game GUI scale (but at least 2).
     */
    private static int base(int fbW, int fbH, int guiScaleOption, double guiScale) {
        int maxScale = guiScaleOption == 0 ? Integer.MAX_VALUE : guiScaleOption;   // 0 = auto
        int best = 1;
        // The loop stops at the first scale where the minimum canvas no longer fits. 1920x1080
        // reaches 3 (1920/3 = 640, 1080/3 = 360) and fails at 4.
        for (int t = 2; t <= maxScale && fbW / t >= MIN_W && fbH / t >= MIN_H; t++) best = t;
        // The cast applies before the division, so GUI scale 4 gives a cap of 2 and 6 gives 3. A
        // best of 1 still returns 1.
        return Math.min(best, Math.max(2, (int) guiScale / 2));
    }

    /** Virtual canvas size and center menu size for the given unit. */
    private static int[] box(int fbW, int fbH, float unit) {
        // The 0.001 keeps a quotient like 639.9999 from truncating to 639.
        int w = Math.max(MIN_W, (int) (fbW / unit + 0.001f));
        int h = Math.max(MIN_H, (int) (fbH / unit + 0.001f));
        // For w = 1000, round(700) is capped at 672. For w = 640, 448 is raised to 640. The outer
        // min keeps the menu inside the canvas.
        int mW = Math.min(w, Math.min(MENU_MAX_W, Math.max(MIN_W, Math.round(w * MENU_SHARE))));
        // Since MENU_MIN_H exceeds MIN_H, h = 360 gives 377, which the outer min cuts back to 360.
        int mH = Math.min(h, Math.min(MENU_MAX_H, Math.max(MENU_MIN_H, Math.round(h * MENU_SHARE))));
        return new int[]{ w, h, mW, mH };
    }

    /**
     * Size percentages usable for this framebuffer: those whose unit is at least 1 and still lets
     * the minimum canvas fit. 100 is always included.
     */
    public static List<Integer> sizes(int fbW, int fbH, int guiScaleOption, double guiScale) {
        int integer = base(fbW, fbH, guiScaleOption, guiScale);
        float most = Math.min(fbW / (float) MIN_W, fbH / (float) MIN_H);
        List<Integer> out = new ArrayList<>();
        for (int size = MIN_SIZE; size <= MAX_SIZE; size += SIZE_STEP) {
            float effective = (size * integer) / 100f;
            // 100 is kept even when its unit does not fit. For 1920x1080 with base 2, most = 3, so
            // sizes 50 to 150 (units 1.0 to 3.0) all qualify.
            if (size == 100 || (effective >= 1f && effective <= most + 0.001f)) out.add(size);
        }
        return out;
    }

    /** The closest supported size to the user's setting (100 unless another is closer). */
    public static int size(List<Integer> sizes, int size) {
        int nearest = 100;
        for (int candidate : sizes) {
            // Strict < keeps the earlier winner on ties, so 105 stays at 100 and 55 picks 50 over
            // 60.
            if (Math.abs(candidate - size) < Math.abs(nearest - size)) nearest = candidate;
        }
        return nearest;
    }


    /** Canvas size in virtual px. */
    public int width() { return width; }

    public int height() { return height; }

    /** Center menu panel size in virtual px. */
    public int menuWidth() { return menuWidth; }

    public int menuHeight() { return menuHeight; }

    /** The integer base scale. */
    public int scale() { return scale; }

    /** Framebuffer px per virtual px. */
    public float unit() { return unit; }

    /** Whether the framebuffer is too small and a fractional unit is used. */
    public boolean scaledDown() { return scaledDown; }

    /** Whether the virtual size was forced. */
    public boolean forced() { return forced; }

    /** Pose scale and origin to draw virtual px in GUI coordinates. */
    public float poseScale() { return (float) (unit / guiScale); }

    public float poseOriginX() { return (float) (originX / guiScale); }

    public float poseOriginY() { return (float) (originY / guiScale); }

    /** Converts GUI coordinates (e.g. mouse positions) to virtual px. */
    public double toVirtualX(double guiX) { return (guiX * guiScale - originX) / unit; }

    public double toVirtualY(double guiY) { return (guiY * guiScale - originY) / unit; }

    /** Converts virtual px back to GUI coordinates. */
    public double toGuiX(double virtualX) { return (virtualX * unit + originX) / guiScale; }

    public double toGuiY(double virtualY) {
        return (virtualY * unit + originY) / guiScale; }

    /** Converts a GUI distance to virtual px. */
    public double toVirtualDelta(double guiDelta) { return guiDelta * guiScale / unit; }

    // rounds a virtual offset to whole framebuffer pixels.
    public float snap(float offset) {
        // For example, with unit 2.5 an offset of 1.3 becomes 3.25 px, rounds to 3, and returns
        // 1.2.
        return Math.round(offset * unit) / unit;
    }

    /** Pushes a clip rect, intersected with the current one. */
    public void pushClip(class_332 graphics, int x, int y, int w, int h) {
        int left, top, right, bottom;
        int[] parent = clips.peek();
        // The first clip is used as given. Nested clips are intersected with the active one.
        if (parent == null) { left = x; top = y; right = x + w; bottom = y + h; }
        else {
            left = Math.max(x, parent[0]); top = Math.max(y, parent[1]);
            right = Math.min(x + w, parent[0] + parent[2]); bottom = Math.min(y + h, parent[1] + parent[3]);
        }
        // Disjoint rects get zero width or height rather than negative, so the scissor box is
        // empty.
        clips.push(new int[]{ left, top, Math.max(0, right - left), Math.max(0, bottom - top) });
        applyClip(graphics);
    }

    public void popClip(class_332 graphics) {
        // Each pop must match a push. ArrayDeque.pop throws NoSuchElementException on an empty
        // stack.
        clips.pop();
        applyClip(graphics);
    }

    /** Number of clips currently pushed. */
    public int clipDepth() { return clips.size(); }

    /**
     * Drops any clips still open at the end of a frame, so the scissor does not stay enabled.
     * Returns how many were left open.
     */
    public int endFrame(class_332 graphics) {
        int leaked = clips.size();
        // An empty stack returns early, without a flush or a scissor change.
        if (leaked == 0) return 0;
        clips.clear();
        applyClip(graphics);
        return leaked;
    }

    private void applyClip(class_332 graphics) {
        graphics.method_51452();   // flush pending draws before the clip changes
        int[] top = clips.peek();
        if (top == null) {
            RenderSystem.disableScissor();
            return;
        }
        // Edges are rounded, not widths, so clips sharing a virtual edge share the same
        // framebuffer edge.
        int dx0 = originX + Math.round(top[0] * unit), dy0 = originY + Math.round(top[1] * unit);
        int dx1 = originX + Math.round((top[0] + top[2]) * unit);
        int dy1 = originY + Math.round((top[1] + top[3]) * unit);
        int dw = dx1 - dx0, dh = dy1 - dy0;
        // With framebuffer height 720, dy0 = 100 and dh = 200 map to a GL y of 420.
        RenderSystem.enableScissor(dx0, framebufferHeight - (dy0 + dh), dw, dh);   // GL is bottom-left
    }
}
