package net.quarovo.apexintegration.modules.battlearcade.ui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Event icon textures for the roulette wheel, keyed by the space's type id, at
 * {@code assets/apexintegration/textures/gui/battlearcade/events/<id>.png}. Resource packs can
 * provide icons at those paths. Lookups are empty when no texture exists and are cached per
 * type id.
 */
@Environment(EnvType.CLIENT)
public class EventIcons {
    /**
     * Misses are cached as empty too, so a missing texture is not looked up again until
     * clearCache.
     */
    private static final Map<String, Optional<class_2960>> CACHE = new HashMap<>();

    private EventIcons() {
    }

    public static Optional<class_2960> icon(String typeId) {
        // Lowercasing makes "Fire" and "fire" share one cache entry and one texture path.
        return CACHE.computeIfAbsent(typeId.toLowerCase(Locale.ROOT), id -> {
            class_2960 location = class_2960.method_43902("apexintegration", "textures/gui/battlearcade/events/" + id + ".png");
            // A null location counts as no icon, the same as a texture absent from the resource
            // manager.
            return location != null && !class_310.method_1551().method_1478().method_14486(location).isEmpty()
                    ? Optional.of(location) : Optional.empty();
        });
    }

    /** Drops all cached lookups. */
    public static void clearCache() {
        CACHE.clear();
    }
}
