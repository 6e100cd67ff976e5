/*
 * Holds one popup for PopupLayer: its root widget, whether it is modal (centred and dimmed) or
 * anchored to a widget, and the time it opened. The key handler and close callback are optional
 * and set fluently. PopupLayer calls closed() after removing the popup from its stack.
 */
package net.quarovo.apexintegration.modules.menukit.popup;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.quarovo.apexintegration.modules.menukit.core.Widget;

@Environment(EnvType.CLIENT)
public final class Popup {

    public final Widget root;
    public final boolean modal;
    final Widget anchor;
    /**
     * Opening time read by PopupLayer.draw to fade in the dim backdrop.
     */
    final long opened = class_156.method_658();
    private Keys keys;
    private Runnable onClose;

    boolean alignEnd;

    Popup(Widget root, boolean modal, Widget anchor) {
        this.root = root;
        this.modal = modal;
        this.anchor = anchor;
    }


    public Popup alignEnd() {
        this.alignEnd = true;
        return this;
    }

    public Popup keys(Keys keys) {
        this.keys = keys;
        return this;
    }

    /**
     * Returns false when no key handler is set, so the key stays unhandled.
     */
    public boolean key(int key, int scanCode, int modifiers) {
        return keys != null && keys.key(key, scanCode, modifiers);
    }

    public Popup onClose(Runnable onClose) {
        this.onClose = onClose;
        return this;
    }


    /**
     * Walks up the parent chain from widget; a null widget, or one outside this tree, returns
     * false.
     */
    public boolean holds(Widget widget) {
        for (Widget up = widget; up != null; up = up.parent) if (up == root) return true;
        return false;
    }

    void closed() {
        if (onClose != null) onClose.run();
    }


    public interface Keys {
        boolean key(int key, int scanCode, int modifiers);
    }
}
