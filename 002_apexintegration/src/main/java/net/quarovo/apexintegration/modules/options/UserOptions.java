/*
 * Holds the client's option categories as static singletons, saves them to one JSON file in the
 * loader's config directory, and builds the YACL settings screen from them. init registers the
 * five categories in a fixed order and then loads the file, so it must run before load, save or
 * getScreen see any categories. Calling init twice would register each category again. Loading and
 * saving both walk the same list and hand the per-category work to one OptionsSaveHandler, which
 * reads from or writes into a shared JsonObject.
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
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.quarovo.apexintegration.modules.discord.DiscordPresenceUpdator;
import net.quarovo.apexintegration.modules.options.categories.ClaimOptions;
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

    private static final File configFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), "northwind_integration.json");

    private static final OptionsSaveHandler saveHandler = new OptionsSaveHandler();

    /**
     * Filled only by init. The order here is the order in which categories are loaded, saved and
     * shown on the screen.
     */
    private static final List<OptionsCategory> categories = new ArrayList<>();

    private static final ClientMenuOptions clientMenus = new ClientMenuOptions();
    private static final ContainerMenuOptions containerMenus = new ContainerMenuOptions();
    private static final ClaimOptions claims = new ClaimOptions();
    private static final DiscordOptions discord = new DiscordOptions();
    private static final MiscOptions misc = new MiscOptions();

    public static void init() {
        categories.add(clientMenus);
        categories.add(containerMenus);
        categories.add(claims);
        categories.add(discord);
        categories.add(misc);
        load();
    }

    /**
     * Loads the options JSON from the disk into each category.
     */
    public static void load() {
        // With no file yet, every category keeps its field initializers.
        if(!configFile.exists()) return;
        JsonObject object;
        try {
            String s = Utils.readFile(configFile);
            object = new Gson().fromJson(s, JsonObject.class);
        } catch (Exception e) {
            // A read or parse failure returns before any category is touched, leaving the
            // in-memory values as they were.
            LOGGER.error("Failed to load Northwind Integration config file", e);
            return;
        }
        for(OptionsCategory category : categories) {
            saveHandler.load(category, object);
        }
    }

    /**
     * Saves the config options to the disk.
     * When the update flag is true, first refreshes the Discord presence from the options.
     */
    public static void save(boolean update) {
        // The Discord presence is refreshed from the in-memory options before writing, so it
        // changes even if the write below fails.
        if (update) {
            DiscordPresenceUpdator.updateFromConfig(discord);
        }

        JsonObject object = new JsonObject();
        for(OptionsCategory category : categories) {
            try {
                saveHandler.save(category, object);
            } catch (IllegalAccessException e) {
                LOGGER.error("Failed to save category: {}", category, e);
                // One failing category stops the whole save, so the file is never written with
                // only some of the categories in it.
                return;
            }
        }
        try {
            Utils.writeFile(configFile, object.toString());
        } catch (IOException e) {
            LOGGER.error("Failed to save Northwind Integration options!", e);
        }
        LOGGER.info("Saved Northwind Integration Options!");
    }

    public static ClientMenuOptions getClientMenus() {
        return clientMenus;
    }

    public static ContainerMenuOptions getContainerMenus() {
        return containerMenus;
    }

    public static ClaimOptions getClaims() {
        return claims;
    }

    public static DiscordOptions getDiscord() {
        return discord;
    }

    public static MiscOptions getMisc() {
        return misc;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public static List<OptionsCategory> getCategories() {
        return categories;
    }

    public static net.minecraft.class_437 getScreen(net.minecraft.class_437 parent) {
        // Categories whose getCategory returns null are dropped, so a category can still be saved
        // to disk without appearing on the screen.
        List<ConfigCategory> yaclCategories = UserOptions.getCategories().stream()
            .map(OptionsCategory::getCategory)
            .filter(Objects::nonNull)
            .toList();

        // The screen's save action passes true, so saving from the screen also refreshes the
        // Discord presence.
        return YetAnotherConfigLib.createBuilder()
            .title(class_2561.method_43469("text.autoconfig.apexintegration.title", "Northwind Integration"))
            .save(() -> UserOptions.save(true))
            .categories(yaclCategories)
            .build()
            .generateScreen(parent);
    }

}
