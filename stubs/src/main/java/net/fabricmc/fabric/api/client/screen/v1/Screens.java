// Stand-in for Fabric API's Screens: a live list of a screen's clickable widgets; adding to it adds
// the widget to the screen as a drawable child.
package net.fabricmc.fabric.api.client.screen.v1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {
    }

    public static List<class_339> getButtons(class_437 screen) {
        return new AbstractList<>() {
            private List<class_339> current() {
                return screen.method_25396().stream()
                        .filter(child -> child instanceof class_339)
                        .map(child -> (class_339) child)
                        .toList();
            }

            @Override
            public class_339 get(int index) {
                return current().get(index);
            }

            @Override
            public int size() {
                return current().size();
            }

            // Only add(widget) works in this stub: set, remove and add at an index throw
            // UnsupportedOperationException, unlike Fabric API's button list, which supports them.
            @Override
            public boolean add(class_339 widget) {
                addDrawableChild(screen, widget);
                return true;
            }
        };
    }

    /** Calls the screen's protected addDrawableChild (method_37063). */
    private static void addDrawableChild(class_437 screen, class_339 widget) {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals("method_37063") && method.getParameterCount() == 1) {
                    try {
                        method.setAccessible(true);
                        method.invoke(screen, widget);
                        return;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
        throw new IllegalStateException("screen has no method_37063: " + screen.getClass().getName());
    }
}
