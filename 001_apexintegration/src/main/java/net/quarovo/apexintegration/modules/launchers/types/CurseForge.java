package net.quarovo.apexintegration.modules.launchers.types;

import java.nio.file.Files;
import java.nio.file.Path;

import net.quarovo.apexintegration.modules.launchers.Launcher;
import net.quarovo.apexintegration.modules.launchers.LauncherDetector;
import net.quarovo.apexintegration.modules.launchers.LauncherType;

/**
 * The CurseForge app runs the game inside the instance folder, which holds its
 * minecraftinstance.json.
 */
public class CurseForge extends Launcher {
    public CurseForge() {
        super(LauncherType.CURSEFORGE);
    }

    @Override
    protected boolean detect() {
        if (LauncherDetector.CUR_DIR == null) return false;
        return Files.isRegularFile(Path.of(LauncherDetector.CUR_DIR, "minecraftinstance.json"));
    }
}
