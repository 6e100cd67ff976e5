package net.quarovo.apexintegration.modules.menukit.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A plain {@link Stack} showing one page at a time: it adds the root of the shown page, and
 * {@code clear()} drops whatever was there before.
 */
@Environment(EnvType.CLIENT)
public class PageHost extends Stack {

    /** Shows {@code root}, dropping the page there before. A null {@code root} shows nothing. */
    public void show(Widget root) {
        // Clearing before adding keeps at most one page as a child, and a null root leaves the
        // host empty.
        clear();
        if (root != null) add(root);
    }
}
