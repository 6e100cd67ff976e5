package net.quarovo.apexintegration.modules.menukit.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One page of a menu: a layout and the logic bound to it.
 */
@Environment(EnvType.CLIENT)
public abstract class MenuPage {
    /** The layout this page shows. */
    final String layout;
    /** The UI this page is shown in. */
    Ui ui;

    /**
     * The layout string is stored as given.
     */
    protected MenuPage(String layout) {
        this.layout = layout;
    }

    /** Binds the page's logic to its built UI. */
    protected abstract void bind(Ui ui);

    /** Called when the page is shown. */
    protected void onShown() {}

    /** Called when the page is hidden. */
    protected void onHidden() {}

    /** Called when the data the page shows has changed. */
    protected void onDataChanged() {}

    /**
     * The default here returns false; onKey below does the same.
     */
    protected boolean onBack() {
        return false;
    }

    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /**
     * This is null until the field is assigned, since the constructor leaves it unset.
     */
    protected final Ui ui() {
        return ui;
    }
}
