package net.quarovo.apexintegration.modules.launchers.types;

import java.util.Locale;

import net.quarovo.apexintegration.modules.launchers.Launcher;
import net.quarovo.apexintegration.modules.launchers.LauncherDetector;
import net.quarovo.apexintegration.modules.launchers.LauncherType;

/**
 * The Modrinth App (launcher brand "theseus") runs the game from a profile folder in its own data
 * folder.
 */
public class Modrinth extends Launcher {
    public Modrinth() {
        super(LauncherType.MODRINTH);
    }

    @Override
    protected boolean detect() {
        if ("theseus".equals(System.getProperty("minecraft.launcher.brand"))) return true;
        String dir = LauncherDetector.CUR_DIR;
        if (dir == null) return false;
        String lower = dir.replace('\\', '/').toLowerCase(Locale.ROOT);
        return lower.contains("/modrinthapp/profiles/") || lower.contains("/com.modrinth.theseus/profiles/");
    }
}
