/*
 * Keeps the mod's four option categories as shared static instances and persists them to a JSON
 * file in the Fabric config directory. init registers the categories in a fixed order and then
 * loads, so it has to run before load, save or getScreen do anything per category. load and save
 * hand each category to the save handler against one shared JSON object. getScreen builds a config
 * screen from the same list, and its save action calls save(true).
 */
package net.quarovo.apexintegration.modules.options;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.quarovo.apexintegration.modules.discord.DiscordPresenceUpdator;
import net.quarovo.apexintegration.modules.options.categories.ClientMenuOptions;
import net.quarovo.apexintegration.modules.options.categories.ContainerMenuOptions;
import net.quarovo.apexintegration.modules.options.categories.DiscordOptions;
import net.quarovo.apexintegration.modules.options.categories.MiscOptions;
import net.quarovo.apexintegration.modules.options.categories.OptionsCategory;
import net.quarovo.apexintegration.modules.options.saving.OptionsSaveHandler;
import net.quarovo.apexintegration.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserOptions {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserOptions.class);
    private static final File configFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), "ggplays_integration.json");
    private static final OptionsSaveHandler saveHandler = new OptionsSaveHandler();

    /**
     * Filled only by init; its order is the order in which categories are loaded, saved and passed
     * to the config screen.
     */
    private static final List<OptionsCategory> categories = new ArrayList<>();

    private static final ClientMenuOptions clientMenus = new ClientMenuOptions();
    private static final ContainerMenuOptions containerMenus = new ContainerMenuOptions();
    private static final DiscordOptions discord = new DiscordOptions();
    private static final MiscOptions misc = new MiscOptions();

    /**
     * Calling this twice would add every category again, so each later load and save would handle
     * it twice.
     */
    public static void init() {
        categories.add(clientMenus);
        categories.add(containerMenus);
        categories.add(discord);
        categories.add(misc);
        load();
    }

    public static void load() {
        // With no file yet, every category keeps its current values.
        if (!configFile.exists()) { return; }
        JsonObject object;

        try {
            var s = Utils.readFile(configFile);
            object = new Gson().fromJson(s, JsonObject.class);
        } catch (Exception e) {
            LOGGER.error("Failed to load GGPlays Integration config file", e);
            return;
        }

        for (OptionsCategory category : categories) {
            saveHandler.load(category, object);
        }
    }

    public static void save(boolean playerInitiated) {
        // Only player saves push the Discord settings to the presence updater; calls with false
        // skip that step.
        if (playerInitiated) {
            DiscordPresenceUpdator.updateFromConfig(discord);
        }

        JsonObject object = new JsonObject();

        for (OptionsCategory category : categories) {
            // Every category writes into one fresh object, so the file is rewritten whole rather
            // than merged.
            try {
                saveHandler.save(category, object);
            } catch (IllegalAccessException e) {
                LOGGER.error("Failed to save category: {}", category, e);
                return;
            }
        }

        try {
            Utils.writeFile(configFile, object.toString());
        } catch (IOException e) {
            LOGGER.error("Failed to save GGPlays Integration options!", e);
        }

        LOGGER.info("Saved GGPlays Integration Options!");
    }

    public static ClientMenuOptions getClientMenus() {
        return clientMenus;
    }

    public static ContainerMenuOptions getContainerMenus() {
        return containerMenus;
    }

    public static DiscordOptions getDiscord() {
        return discord;
    }

    public static MiscOptions getMisc() {
        return misc;
    }

    public static List<OptionsCategory> getCategories() {
        // This is the live list, and readers such as the metrics code iterate it directly.
        return categories;
    }

    public static class_437 getScreen(class_437 parent) {
        List<ConfigCategory> yaclCategories = categories.stream().map(OptionsCategory::getCategory).toList();

        return YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43469("text.autoconfig.apexintegration.title", "GGPlays Integration"))
                .save(() -> save(true))
                .categories(yaclCategories)
                .build()
                .generateScreen(parent);
    }
}
