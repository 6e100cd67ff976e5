package net.quarovo.apexintegration.modules.claims.map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.quarovo.apexintegration.ServerIntegrationMod;

/**
 * Claims integration against the Xaero map mods.
 *
 * <p>Client-side only.</p>
 *
 * <p>
 * Each map is detected and hooked independently:</p>
 *
 * <ul>
 * <li><b>World Map</b> ({@code xaeroworldmap}) — claim overlay and the claim menu.</li>
 * <li><b>Minimap</b> ({@code xaerominimap}) — claim overlay on the minimap (see
 * {@link MinimapHooks}).</li>
 * </ul>
 *
 * Whether a map is present is resolved at runtime and the map's integration is
 * entered lazily from {@link #init()}, so the mod loads with or without either
 * map installed.
 */
@Environment(EnvType.CLIENT)
public final class XaeroBridge {
    /**
     * Resolved once, at class load, by mod id only. The classes that reference Xaero types are
     * reached only when this is true, so the mod loads without either map.
     */
    public static final boolean WORLD_MAP = FabricLoader.getInstance().isModLoaded("xaeroworldmap");
    public static final boolean MINIMAP = FabricLoader.getInstance().isModLoaded("xaerominimap");

    /**
     * These flags are never reset, so a failed map stays off until restart. Each map has its own
     * flag, so one failing leaves the other running.
     */
    private static boolean worldMapBroken;
    private static boolean minimapBroken;

    private XaeroBridge() {
    }

    /** Wires up whichever maps are present. */
    public static void init() {
        // Only the World Map gets hooks at startup. The Minimap is touched only through refresh.
        if (WORLD_MAP) WorldMapHooks.init();
    }

    /**
     * Keeps both maps in sync with the world we are now in: clears the World
     * Map's cached highlight hashes for the dimensions left and entered, and
     * refreshes the Minimap's overlay.
     */
    public static void refresh(class_5321<class_1937> before, class_5321<class_1937> now) {
        if (WORLD_MAP && !worldMapBroken) {
            try {
                WorldMapHooks.refresh(before, now);
            } catch (Throwable t) {
                worldMapFailed(t);
            }
        }
        if (MINIMAP && !minimapBroken) {
            try {
                // A failure here sets minimapBroken before logging, so the warning is written
                // once.
                MinimapHooks.refresh();
            } catch (Throwable t) {
                minimapBroken = true;
                ServerIntegrationMod.getLogger()
                        .warn("[GGPLAYS] Xaero's Minimap refresh failed; claim overlay updates may lag", t);
            }
        }
    }

    /** True once a World Map hook has thrown; stops retrying rather than spamming. */
    static boolean worldMapBroken() {
        return worldMapBroken;
    }

    /**
     * Notes a World Map hook failure once and turns the claim overlay and menu
     * off.
     */
    static void worldMapFailed(Throwable t) {
        // Only the first failure is logged. Later calls return here, which keeps repeated
        // render-time failures out of the log.
        if (worldMapBroken)
            return;
        worldMapBroken = true;
        ServerIntegrationMod.getLogger()
                .warn("[GGPLAYS] Xaero's World Map hook failed; claim overlay and menu turned off", t);
    }
}
