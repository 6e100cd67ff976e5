/*
 * Common initializer that stores the mod instance, reads the modpack version from si.txt in the
 * config directory and the mod version from its own metadata, then initializes ApexOptions and
 * creates the Scheduler. Static getters expose the logger, the instance and a shared emoji map.
 */
package net.quarovo.apexintegration;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.quarovo.apexintegration.modules.options.ApexOptions;
import net.quarovo.apexintegration.utils.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexIntegrationMod implements ModInitializer {
	public static String MOD_ID = "apexintegration";
	/**
	 * VERSION and MODPACK_VERSION stay "unknown" when their sources are missing; onJoinApex sends
	 * both.
	 */
	public static String VERSION = "unknown";
	public static String MODPACK_VERSION = "unknown";

	private static final Logger LOGGER = LoggerFactory.getLogger(ApexIntegrationMod.class);
	/**
	 * getEmojis returns this same map, so every caller reads and changes one shared instance.
	 */
	private static final HashMap<String, String> emojis = new HashMap<>();
	private static ApexIntegrationMod instance;

	@Override
	public void onInitialize() {
		LOGGER.info("ApexIntegration is launching!");

		instance = this;

		try {
			File modpackVersionFile = FabricLoader.getInstance().getConfigDir().resolve("si.txt").toFile();
			if (modpackVersionFile.exists()) {
				// The whole file is used as-is in the platform default charset with no trimming,
				// so a trailing newline in the file stays in the version.
				MODPACK_VERSION = new String(Files.readAllBytes(modpackVersionFile.toPath()));
				LOGGER.info("Loaded modpack version: " + MODPACK_VERSION);
			}
		} catch (Throwable e) {
			LOGGER.error("failed to load modpack version");
			e.printStackTrace();
		}

		// If no container matches MOD_ID, VERSION keeps "unknown".
		FabricLoader.getInstance().getModContainer(MOD_ID)
				.ifPresent(c -> VERSION = c.getMetadata().getVersion().getFriendlyString());

		ApexOptions.init();

		Scheduler.create();
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	public static ApexIntegrationMod getInstance() {
		return instance;
	}

	public static HashMap<String, String> getEmojis() {
		return emojis;
	}
}
