/*
 * Detects which launcher started the game through the shared INSTANCE, and records whether the
 * Modrinth App launched straight into a multiplayer address. loadLaunchers must run before
 * getLauncherType can report anything but UNKNOWN. consumeModrinthQuickPlay hands out the
 * quick-play flag and then clears it.
 */
package net.quarovo.apexintegration.modules.launchers;

import java.util.ArrayList;

import net.fabricmc.loader.api.FabricLoader;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.launchers.types.CurseForge;
import net.quarovo.apexintegration.modules.launchers.types.Modrinth;
import net.quarovo.apexintegration.utils.Utils;

public class LauncherDetector {
    public final static LauncherDetector INSTANCE = new LauncherDetector();
    public static String CUR_DIR = System.getProperty("user.dir");

    private LauncherType launcherType = LauncherType.UNKNOWN;
    private boolean modrinthQuickPlay = false;

    /**
     * Order matters: the first launcher left loaded by tryLoadLauncher wins, so CurseForge is
     * tried before Modrinth.
     */
    private final ArrayList<Launcher> supportedLaunchers = new ArrayList<>() {{
        add(new CurseForge());
        add(new Modrinth());
    }};

    public void loadLaunchers() {
        if ("theseus".equals(System.getProperty("minecraft.launcher.brand"))) {
            String[] args = FabricLoader.getInstance().getLaunchArguments(true);
            // The loop stops one short of the end so args[i + 1] always exists. A trailing
            // --quickPlayMultiplayer with no address is ignored.
            for (int i = 0; i < args.length - 1; i++) {
                if (args[i].equals("--quickPlayMultiplayer") && Utils.isNetworkAddress(args[i + 1])) {
                    modrinthQuickPlay = true;
                    ServerIntegrationMod.getLogger().info("[INTEGRATION] Launched from the Modrinth App straight into {}", args[i + 1]);
                }
            }
        }

        for (Launcher l : supportedLaunchers) {
            l.tryLoadLauncher();
            if (l.hasLoaded()) {
                launcherType = l.getLauncherType();
                ServerIntegrationMod.getLogger().info("[INTEGRATION] Found launcher: {}", l.getLauncherType().getName());
                return;
            }
        }

        ServerIntegrationMod.getLogger().info("[INTEGRATION] No launcher found");
    }

    public LauncherType getLauncherType() {
        return launcherType;
    }

    /**
     * Returns true at most once per detected quick-play launch, and callers after that see false.
     */
    public boolean consumeModrinthQuickPlay() {
        boolean value = modrinthQuickPlay;
        modrinthQuickPlay = false;
        return value;
    }
}
