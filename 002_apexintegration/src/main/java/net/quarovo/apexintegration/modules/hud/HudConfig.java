package net.quarovo.apexintegration.modules.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.quarovo.apexintegration.ServerIntegrationMod;

/**
 * Persists draggable-HUD placements (anchor fractions + scale) to
 * {@code config/ggplaysintegration_hud.json}.
 *
 * <p>Missing file / new element = use the element's default placement. Stores plain fractions so
 * layouts survive GUI-scale and window-size changes.
 */
@Environment(EnvType.CLIENT)
public final class HudConfig {

    /**
     * Resolved once, when the class loads.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("ggplaysintegration_hud.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts as defaults, so get() never returns null, even before load or after a failed read.
     */
    private static HudConfig instance = new HudConfig();

    /** element id -> saved placement. */
    @SuppressWarnings("CanBeFinal")
    public Map<String, HudPlacement> elements = new HashMap<>();

    /** Whether hunt details are shown on the HUD. */
    public boolean huntDetails = true;

    public static HudConfig get() {
        return instance;
    }

    public static void load() {
        // No file keeps the defaults and writes nothing.
        if (!Files.exists(FILE)) return;
        try (Reader reader = Files.newBufferedReader(FILE)) {
            HudConfig loaded = GSON.fromJson(reader, HudConfig.class);
            // Gson yields null for an empty file; the defaults stay.
            if (loaded == null) return;
            // An explicit "elements": null in the file would otherwise break every lookup.
            if (loaded.elements == null) loaded.elements = new HashMap<>();
            // A hand-edit can leave NaN fractions behind, which everything downstream of them
            // (clamping, drawing) turns into noise.
            loaded.elements.values().removeIf(placement -> placement == null
                    || Float.isNaN(placement.fx) || Float.isNaN(placement.fy));
            // Swapped in only after cleaning, so no half-read config is ever visible.
            instance = loaded;
        } catch (Exception e) {
            // A corrupt config must not take down the client: keep the default layout for this
            // session, and say so.
            ServerIntegrationMod.getLogger()
                    .warn("[GGPLAYS] could not read " + FILE.getFileName() + ", using the default HUD layout", e);
        }
    }

    public static void save() {
        try {
            // Writes the whole instance, huntDetails included. On failure the in-memory layout
            // stays as it is.
            Files.writeString(FILE, GSON.toJson(instance));
        } catch (IOException e) {
            ServerIntegrationMod.getLogger().warn("[GGPLAYS] could not save " + FILE.getFileName(), e);
        }
    }

    /** Forget every custom placement and write the defaults to the file. */
    public static void resetAll() {
        // A fresh instance also resets huntDetails to true, not only the placements.
        instance = new HudConfig();
        save();
    }
}
