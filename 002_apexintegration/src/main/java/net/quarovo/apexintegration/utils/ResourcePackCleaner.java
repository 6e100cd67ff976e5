package net.quarovo.apexintegration.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.quarovo.apexintegration.FlavorConfig;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.UserOptions;

/**
 * Deletes old server resource packs the game downloaded, when the clearOldServerResourcePacks
 * option is on. The game keeps them in downloads/<folder>/ and never removes them itself.
 */
public class ResourcePackCleaner {
    /**
     * Packs not written for this long are deleted. A pack still in use is simply downloaded again
     * on the next join.
     */
    private static final Duration MAX_AGE = Duration.ofDays(14);

    public static void cleanup() {
        if (!UserOptions.getMisc().clearOldServerResourcePacks()) return;

        Path downloads = FabricLoader.getInstance().getGameDir().resolve("downloads");
        if (!Files.isDirectory(downloads)) return;

        Instant cutoff = Instant.now().minus(MAX_AGE);
        int deleted = 0;
        try (Stream<Path> folders = Files.list(downloads)) {
            // Files directly in downloads/ (such as the download log) are left alone.
            for (Path folder : folders.filter(Files::isDirectory).toList()) {
                List<Path> packs;
                try (Stream<Path> files = Files.list(folder)) {
                    packs = files.filter(Files::isRegularFile).toList();
                }
                for (Path pack : packs) {
                    try {
                        if (Files.getLastModifiedTime(pack).toInstant().isBefore(cutoff)) {
                            Files.delete(pack);
                            deleted++;
                        }
                    } catch (IOException e) {
                        ServerIntegrationMod.getLogger().warn(FlavorConfig.LOG_PREFIX + "Could not delete old server resource pack {}", pack, e);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            ServerIntegrationMod.getLogger().error(FlavorConfig.LOG_PREFIX + "Failed to clear old server resource packs", e);
            return;
        }
        if (deleted > 0) {
            ServerIntegrationMod.getLogger().info(FlavorConfig.LOG_PREFIX + "Deleted {} old server resource pack(s)", deleted);
        }
    }
}
