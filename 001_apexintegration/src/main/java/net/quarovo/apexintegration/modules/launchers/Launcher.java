package net.quarovo.apexintegration.modules.launchers;

import net.quarovo.apexintegration.ServerIntegrationMod;

/**
 * A launcher the game may have been started from. tryLoadLauncher checks once whether it was, and
 * hasLoaded reports the result.
 */
public abstract class Launcher {
    private final LauncherType launcherType;
    private boolean loaded = false;

    protected Launcher(LauncherType launcherType) {
        this.launcherType = launcherType;
    }

    /**
     * Never throws: a failed check counts as not found.
     */
    public void tryLoadLauncher() {
        try {
            loaded = detect();
        } catch (Throwable t) {
            loaded = false;
            ServerIntegrationMod.getLogger().warn("[INTEGRATION] Checking for launcher {} failed", launcherType.getName(), t);
        }
    }

    /** True when the game runs from this launcher. */
    protected abstract boolean detect();

    public boolean hasLoaded() {
        return loaded;
    }

    public LauncherType getLauncherType() {
        return launcherType;
    }
}
