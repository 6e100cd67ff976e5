// Stand-in for Fabric API's screen event plumbing: the per-screen events, and the calls the client
// (or the launcher) makes around a screen's init, render and mouse click.
package net.fabricmc.fabric.impl.client.screen;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenHooks {
    private static final Map<class_437, ScreenHooks> BY_SCREEN = new WeakHashMap<>();

    public final Event<ScreenEvents.AfterRender> afterRender = EventFactory.createArrayBacked(ScreenEvents.AfterRender.class,
            listeners -> (screen, drawContext, mouseX, mouseY, tickDelta) -> {
                for (ScreenEvents.AfterRender listener : listeners) {
                    listener.afterRender(screen, drawContext, mouseX, mouseY, tickDelta);
                }
            });

    public final Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick = EventFactory.createArrayBacked(ScreenMouseEvents.AllowMouseClick.class,
            listeners -> (screen, mouseX, mouseY, button) -> {
                for (ScreenMouseEvents.AllowMouseClick listener : listeners) {
                    if (!listener.allowMouseClick(screen, mouseX, mouseY, button)) return false;
                }
                return true;
            });

    private ScreenHooks() {
    }

    public static synchronized ScreenHooks of(class_437 screen) {
        return BY_SCREEN.computeIfAbsent(screen, s -> new ScreenHooks());
    }

    /** Call right after a screen's init: the screen's own events start fresh, then AFTER_INIT fires. */
    public static void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        synchronized (ScreenHooks.class) {
            BY_SCREEN.put(screen, new ScreenHooks());
        }
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, screen, scaledWidth, scaledHeight);
    }

    /** Call after the screen has rendered a frame. */
    public static void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta) {
        of(screen).afterRender.invoker().afterRender(screen, drawContext, mouseX, mouseY, tickDelta);
    }

    /** Call before handing a click to the screen; false means a listener took the click. */
    public static boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button) {
        return of(screen).allowMouseClick.invoker().allowMouseClick(screen, mouseX, mouseY, button);
    }
}
