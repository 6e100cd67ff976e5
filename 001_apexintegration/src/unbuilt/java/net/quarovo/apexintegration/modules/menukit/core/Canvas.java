package net.quarovo.apexintegration.modules.menukit.core;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * The mapping between framebuffer pixels, GUI units, and the canvas menus are laid out in.
 * Canvas pixels map to framebuffer pixels by one uniform unit factor on both axes; the menu
 * screen is a 70% share of the canvas. It also owns the clip stack, applied as the scissor.
 */
@Environment(EnvType.CLIENT)
public class Canvas {
    /** The canvas's minimum logical size. */
    public static final int MIN_W = 640;
    public static final int MIN_H = 360;
    /** The fraction of the canvas the menu screen spans. */
    public static final float MENU_SHARE = 0.7f;
    /** The menu screen's minimum height. */
    public static final int MENU_MIN_H = 377;
    private int framebufferWidth = MIN_W;
    private int framebufferHeight = MIN_H;
    private double guiScale = 1.0;
    private int scale = 1;
    private boolean scaledDown;
    private float unit = 1f;
    private int width = MIN_W;
    private int height = MIN_H;
    private int menuWidth = MIN_W;
    private int menuHeight = MIN_H;
    private int originX;
    private int originY;
    private boolean forced;
    private final ArrayDeque<int[]> clips = new ArrayDeque<>();

    /**
     * Recomputes the mapping for this frame's framebuffer size, the player's {@code guiScale}
     * option and the GUI scale in effect, optionally forcing the canvas to a fixed size.
     */
    public void update(
            int framebufferWidth,
            int framebufferHeight,
            int guiScaleOption,
            double guiScale,
            Dim forcedSize) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.guiScale = guiScale;
        // An option of 0 puts no cap on the integer scale; any other value is the largest scale
        // allowed.
        int cap = guiScaleOption == 0 ? Integer.MAX_VALUE : guiScaleOption;

        // The largest integer scale, up to the option's cap, that keeps the minimum canvas on
        // screen, and the largest that keeps the minimum inside the menu's share.
        int canvasScale = 1;
        // For a 1920x1080 framebuffer with no cap, k=2 gives 960x540 and k=3 gives 640x360, both
        // fitting; k=4 gives 480, so canvasScale is 3.
        for (int k = 2; k <= cap && framebufferWidth / k >= MIN_W && framebufferHeight / k >= MIN_H; k++) {
            canvasScale = k;
        }
        int menuScale = 1;
        // At 1920x1080, k=2 gives 672x378, which fits; k=3 gives 448 wide, which doesn't, so
        // menuScale is 2.
        for (int k = 2; k <= canvasScale && framebufferWidth * MENU_SHARE / k >= MIN_W && framebufferHeight * MENU_SHARE / k >= MIN_H; k++) {
            menuScale = k;
        }
        // Scales above 2 are only kept while the menu share still fits the minimum at them.
        canvasScale = Math.max(menuScale, Math.min(canvasScale, 2));
        // This drops below 1 only when the framebuffer is smaller than the minimum canvas. For
        // 1280x300 it is min(2, 0.833), so 0.833.
        float shrink = Math.min(1f, Math.min(framebufferWidth / (float) MIN_W, framebufferHeight / (float) MIN_H));
        this.scale = canvasScale;
        this.scaledDown = shrink < 1f;
        this.unit = canvasScale * shrink;
        // The small epsilon stops float error such as 359.9999 from truncating a whole pixel off
        // the size.
        this.width = Math.max(MIN_W, (int) ((framebufferWidth / unit) + 0.001f));
        this.height = Math.max(MIN_H, (int) ((framebufferHeight / unit) + 0.001f));
        // With a 960x540 canvas this gives round(672) wide and round(378) high. Each side is
        // floored at its minimum and capped at the canvas.
        this.menuWidth = Math.min(width, Math.max(MIN_W, Math.round(width * MENU_SHARE)));
        this.menuHeight = Math.min(height, Math.max(MENU_MIN_H, Math.round(height * MENU_SHARE)));
        this.originX = 0;
        this.originY = 0;

        // A forced size shrinks the unit when it doesn't fit the canvas, and is centred in the
        // framebuffer.
        this.forced = forcedSize != null;
        if (forcedSize != null) {
            // Example: a 960x540 canvas at unit 2 forced to 1200x540 has its unit scaled by 0.8 to
            // 1.6. That centres it at originY = (1080 - 864) / 2 = 108.
            unit *= Math.min(1f, Math.min((float) width / forcedSize.w(), (float) height / forcedSize.h()));
            width = forcedSize.w();
            height = forcedSize.h();
            this.menuWidth = width;
            this.menuHeight = height;
            // Origins are in framebuffer pixels; the pose getters divide them by the GUI scale.
            originX = Math.round((framebufferWidth - width * unit) / 2f);
            originY = Math.round((framebufferHeight - height * unit) / 2f);
        }
    }

    /** The logical canvas size: at least {@link #MIN_W}x{@link #MIN_H}, or the forced size. */
    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * The size of the menu screen itself: the 70% share of the canvas, at least {@link #MIN_W}
     * by {@link #MENU_MIN_H} but never larger than the canvas. With a forced size, the canvas.
     */
    public int menuWidth() {
        return menuWidth;
    }

    public int menuHeight() {
        return menuHeight;
    }

    /** The integer canvas scale in effect. */
    public int scale() {
        return scale;
    }

    /** Framebuffer pixels per canvas pixel: below the integer scale when shrunk or forced. */
    public float unit() {
        return unit;
    }

    /** Whether even the minimum canvas outgrew the window, and is scaled down to fit it. */
    public boolean scaledDown() {
        return scaledDown;
    }

    /** Whether a size is forced, in which case {@code width}/{@code height} are not a floor. */
    public boolean forced() {
        return forced;
    }

    /** The scale to push onto the pose stack: canvas pixels in, GUI units out. */
    public float poseScale() {
        // Example: a unit of 2 with a GUI scale of 4 gives 0.5.
        return (float) (unit / guiScale);
    }

    /** The translation, in GUI units, that centers a forced canvas in the window. */
    public float poseOriginX() {
        return (float) (originX / guiScale);
    }

    public float poseOriginY() {
        return (float) (originY / guiScale);
    }

    public double toVirtualX(double guiX) {
        // This is the exact inverse of toGuiX, so a round trip returns the input up to float
        // error.
        return (guiX * guiScale - originX) / unit;
    }

    public double toVirtualY(double guiY) {
        return (guiY * guiScale - originY) / unit;
    }

    public double toGuiX(double virtualX) {
        return (virtualX * unit + originX) / guiScale;
    }

    public double toGuiY(double virtualY) {
        return (virtualY * unit + originY) / guiScale;
    }

    /** Converts a mouse delta in GUI units into canvas pixels. */
    public double toVirtualDelta(double guiDelta) {
        return guiDelta * guiScale / unit;
    }

    /**
     * Snaps a canvas-pixel offset to the nearest whole framebuffer pixel, as a canvas-pixel
     * offset.
     */
    public float snap(float offset) {
        // Example: at unit 1.5, an offset of 1.0 becomes round(1.5) / 1.5 = 1.333.
        return Math.round(offset * unit) / unit;
    }

    /**
     * Pushes a clip rect in canvas pixels, intersected with the current one, and applies it as
     * the scissor.
     */
    public void pushClip(class_332 graphics, int x, int y, int w, int h) {
        int[] top = clips.peek();
        int left = x;
        int right = x + w;
        int up = y;
        int down = y + h;
        // Without an enclosing clip, the rect is used as given.
        if (top != null) {
            left = Math.max(left, top[0]);
            up = Math.max(up, top[1]);
            right = Math.min(right, top[0] + top[2]);
            down = Math.min(down, top[1] + top[3]);
        }

        // Rects that don't overlap give a zero-size clip rather than a negative one, so nothing
        // draws inside it.
        clips.push(new int[] {left, up, Math.max(0, right - left), Math.max(0, down - up)});
        applyClip(graphics);
    }

    public void popClip(class_332 graphics) {
        // Every call needs a matching pushClip; popping an empty ArrayDeque throws
        // NoSuchElementException.
        clips.pop();
        applyClip(graphics);
    }

    public int clipDepth() {
        return clips.size();
    }

    /**
     * Clears any clips left open at the end of a frame. Returns how many were left open; zero
     * is a clean frame.
     */
    public int endFrame(class_332 graphics) {
        int left = clips.size();
        // When no clips are left open, the scissor is left untouched.
        if (left == 0) return 0;

        clips.clear();
        applyClip(graphics);
        return left;
    }

    private void applyClip(class_332 graphics) {
        // This runs before every scissor change, including when the stack empties.
        graphics.method_51452();
        int[] top = clips.peek();
        if (top == null) {
            RenderSystem.disableScissor();
            return;
        }

        // Both edges are rounded separately and the size is taken as their difference, so clips
        // sharing an edge meet exactly. At unit 1.5 with x=1 and w=1, dx=2 and dw=1.
        int dx = originX + Math.round(top[0] * unit);
        int dy = originY + Math.round(top[1] * unit);
        int dw = originX + Math.round((top[0] + top[2]) * unit) - dx;
        int dh = originY + Math.round((top[1] + top[3]) * unit) - dy;
        // The scissor's y counts up from the framebuffer's bottom edge, so the rect's bottom edge
        // is flipped.
        RenderSystem.enableScissor(dx, framebufferHeight - (dy + dh), dw, dh);
    }
}
