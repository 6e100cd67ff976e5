package net.quarovo.apexintegration.modules.menukit.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Stacks children top to bottom, in document order. The main axis is the vertical one.
 */
@Environment(EnvType.CLIENT)
public class Column extends Flow {
    public Column() {
        // false selects the vertical axis.
        super(false);
    }
}
