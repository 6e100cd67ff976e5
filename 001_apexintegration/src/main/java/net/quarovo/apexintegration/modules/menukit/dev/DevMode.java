package net.quarovo.apexintegration.modules.menukit.dev;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class DevMode {
    private DevMode() {}

    // Opt in with -Dmenukit.dev=true, or it is already on in the dev environment.
    private static Boolean enabled;
    public static boolean enabled() {
        // Read once and cached; changing the property later has no effect.
        if (enabled == null) enabled = Boolean.getBoolean("menukit.dev")
            || FabricLoader.getInstance().isDevelopmentEnvironment();
        return enabled;
    }

    public static boolean inspector;
    public static boolean packMissing;
    // Synthetic cursor position in window pixels, or null when the real cursor is used.
    public static double[] fakeMouse;

    // Source resource folders used in dev mode: the path-separated menukit.devSource property if set,
    // otherwise the flavor and main resource folders of the project above the game dir.
    private static List<Path> roots;
    public static List<Path> roots() {
        // When disabled nothing is cached, so the result follows enabled().
        if (!enabled()) return List.of();
        // Cached after the first lookup; folders created later are not picked up.
        if (roots != null) return roots;
        var found = new ArrayList<Path>();
        String src = System.getProperty("menukit.devSource");
        if (src != null && !src.isBlank()) {
            // Split on the platform path separator, : or ;. Blank entries are skipped.
            for (String part : src.split(File.pathSeparator))
                if (!part.isBlank()) found.add(Path.of(part));
        } else {
            // The game dir's parent is taken as the project root.
            Path project = FabricLoader.getInstance().getGameDir().toAbsolutePath().normalize().getParent();
            found.add(project.resolve("flavors").resolve("ggplays").resolve("resources"));
            found.add(project.resolve("src").resolve("main").resolve("resources"));
        }
        found.removeIf(p -> !Files.isDirectory(p)); // keep only what exists
        // An unmodifiable copy, so callers cannot change the cache.
        roots = List.copyOf(found);
        return roots;
    }
}
