package net.quarovo.apexintegration.modules.menukit.core;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A flexible gap: grows on both axes, so it soaks up whatever space the container has to spare. */
@Environment(EnvType.CLIENT)
public class Spacer extends Widget {

    /**
     * The minimum sizes stay 0, so a Stack measuring this spacer counts it as no room at all.
     */
    public Spacer() {
        width = Size.GROW;
        height = Size.GROW;
    }
}
