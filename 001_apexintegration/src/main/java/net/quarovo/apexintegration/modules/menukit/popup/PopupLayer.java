/*
 * Keeps a stack of open popups for one MenuScreen, newest last, so close() and top() act on the
 * most recent one. Opening or closing notifies the screen through layerChanged, and closing then
 * runs the popup's close callback. layout positions each popup: modal ones are centred in the
 * frame and anchored ones are placed next to their anchor. draw renders them in stack order, each
 * pushed further forward in depth, with modal ones fading in over a dimming fill.
 */
package net.quarovo.apexintegration.modules.menukit.popup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.quarovo.apexintegration.modules.menukit.anim.Easing;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.core.Canvas;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;

@Environment(EnvType.CLIENT)
public final class PopupLayer {

    /**
     * Depth step between stacked popups: popup i is translated by LAYER_DEPTH*(i+1), so the second
     * popup sits at 4000.
     */
    public static final int LAYER_DEPTH = 2_000;
    private static final long FADE_MS = 100;
    private final MenuScreen screen;
    private final List<Popup> open = new ArrayList<>();

    public PopupLayer(MenuScreen screen) {
        this.screen = screen;
    }


    public Popup openAnchored(Widget anchor, Widget content) {
        Popup popup = new Popup(content, false, anchor);
        open.add(popup);
        screen.layerChanged(false);
        return popup;
    }

    /**
     * Returns null when the layout cannot be built or bind throws; in the latter case the popup is
     * removed again and the exception goes to screen.report.
     */
    public Popup openCentred(String layout, Consumer<Ui> bind) {
        var built = screen.buildPopup(layout);
        if (built == null) return null;
        Popup popup = new Popup(built.root(), true, null);
        open.add(popup);
        screen.layerChanged(true);
        // bind runs after the popup is pushed, so a throwing bind must close it to keep the stack
        // consistent.
        try {
            bind.accept(built);
        } catch (RuntimeException e) {
            close(popup);
            screen.report(e);
            return null;
        }
        return popup;
    }

    public void close() {
        if (!open.isEmpty()) close(open.get(open.size() - 1));
    }


    /**
     * Popups not on the stack are ignored, so closing twice runs onClose only once. layerChanged
     * is told whether the focused widget lies inside the closing popup.
     */
    public void close(Popup popup) {
        if (!open.remove(popup)) return;
        screen.layerChanged(popup.holds(screen.focused()));
        popup.closed();
    }


    /**
     * Closes newest first until the stack is empty, running each popup's onClose in that order.
     */
    public void closeAll() {
        while (!open.isEmpty()) close();
    }

    public boolean isOpen() {
        return !open.isEmpty();
    }


    public Popup top() {
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    public int count() {
        return open.size();
    }


    public void layout(Canvas canvas, Widget frame) {
        for (Popup popup : open) {
            Widget root = popup.root;
            // Width is resolved from the canvas size, and height from the canvas height and the
            // chosen width.
            int w = root.resolveWidth(canvas.width(), canvas.height());
            int h = root.resolveHeight(canvas.height(), w);

            if (popup.anchor == null) {
                root.layout(frame.x + (frame.w - w) / 2, frame.y + (frame.h - h) / 2, w, h);
                continue;
            }

            // Anchored popups open below the anchor, or above it when there is no room below
            Widget anchor = popup.anchor;
            int below = anchor.y + anchor.h;
            // Example: canvas height 240, anchor y 200 and h 20, popup h 50. below is 220, 270
            // exceeds 240, and 200-50 is not negative, so the popup opens above at y 150. If it
            // fits neither way, it goes below.
            boolean fitsBelow = below + h <= canvas.height() || anchor.y - h < 0;
            // alignEnd lines up the right edges. The x is then clamped into the canvas, so a left
            // of -12 becomes 0.
            int left = popup.alignEnd ? anchor.x + anchor.w - w : anchor.x;
            root.layout(
                    Math.max(0, Math.min(left, canvas.width() - w)),
                    fitsBelow ? below : anchor.y - h,
                    w,
                    h
            );
        }
    }


    public void draw(DrawContext ctx, int dimColour) {
        class_4587 pose = ctx.graphics.method_51448();
        for (int i = 0; i < open.size(); i++) {
            Popup popup = open.get(i);
            // Each popup's push and pop pair keeps its depth offset from adding onto the next one.
            pose.method_22903();
            pose.method_46416(0, 0, LAYER_DEPTH * (i + 1f));
            if (popup.modal) {
                // Progress runs from 0 to 1 over FADE_MS after opening, or is 1 straight away with
                // reduced motion; 50 ms in gives 0.5 before easing.
                float progress = Motion.reduced() ? 1 : Math.min(1, (ctx.time - popup.opened) / (float) FADE_MS);
                ctx.pushAlpha(Easing.CUBIC_OUT.apply(progress));
                // The fill reaches far past the canvas on every side, so the whole view is dimmed.
                ctx.fill(-10_000, -10_000, 20_000 + ctx.canvas.width(), 20_000 + ctx.canvas.height(), dimColour);
            }
            popup.root.render(ctx);
            // The alpha pushed for the dim also covers the root render, so the popup content fades
            // in with its backdrop.
            if (popup.modal) ctx.popAlpha();
            pose.method_22909();
        }
    }
}
