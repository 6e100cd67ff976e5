package net.quarovo.apexintegration.modules.menukit.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A flow laying its children out in one row. */
@Environment(EnvType.CLIENT)
public class Row extends Flow {

    /**
     * The true flag is what makes this Flow a row.
     */
    public Row() { super(true); }
}
