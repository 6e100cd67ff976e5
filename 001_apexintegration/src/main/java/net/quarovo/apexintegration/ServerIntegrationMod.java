/*
 * Performs the mod's common startup. onInitialize stores the single instance, reads the modpack
 * version from a config file and takes the mod version from loader metadata, then starts user
 * options and the scheduler. Both versions are kept in public static fields that other code reads
 * later. The static getters hand out the shared logger, the instance and the emoji map.
 */
package net.quarovo.apexintegration;

import java.nio.file.Files;
import java.util.HashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.utils.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerIntegrationMod implements ModInitializer {

    public static final String CHANNEL_NAMESPACE = "apexintegration";

    /**
     * Both stay "unknown" unless onInitialize finds a source for them, and any code that reads
     * them earlier also sees "unknown".
     */
    public static String VERSION = "unknown";
    public static String MODPACK_VERSION = "unknown";

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerIntegrationMod.class);
    private static final HashMap<String, String> emojis = new HashMap<>();
    private static ServerIntegrationMod instance;

    public void onInitialize() {
        LOGGER.info("Lumora Integration is launching!");
        instance = this;

        try {
            var file = FabricLoader.getInstance().getConfigDir().resolve("si.txt").toFile();
            if (file.exists()) {
                // The whole file becomes the version as it stands, read with the platform default
                // charset and not trimmed, so a trailing newline stays part of it.
                MODPACK_VERSION = new String(Files.readAllBytes(file.toPath()));
                LOGGER.info("Loaded modpack version: " + MODPACK_VERSION);
            }
        } catch (Throwable t) {
            LOGGER.error("failed to load modpack version");
            t.printStackTrace();
        }

        FabricLoader.getInstance().getModContainer(FlavorConfig.MOD_ID).ifPresent(c -> VERSION = c.getMetadata().getVersion().getFriendlyString());

        UserOptions.init();
        Scheduler.create();
    }

    // Getters

    public static Logger getLogger() {
        return LOGGER;
    }

    public static ServerIntegrationMod getInstance() {
        return instance;
    }

    public static HashMap<String, String> getEmojis() {
        return emojis;
    }
}
