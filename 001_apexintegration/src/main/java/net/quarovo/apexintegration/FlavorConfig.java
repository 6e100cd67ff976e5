package net.quarovo.apexintegration;

/**
 * Centralized flavor configuration for branding and endpoints.
 */
public final class FlavorConfig {

    /**
     * Holds only constants and cannot be instantiated. The String and primitive fields are
     * compile-time constants, so Java copies their values into any class that uses them, and that
     * code must be recompiled to pick up a change. MOD_ID must equal this mod's own Fabric mod id.
     * Otherwise ServerIntegrationMod finds no container and VERSION stays "unknown".
     */
    private FlavorConfig() {}

    // ── Flavor Identity ─────────────────────────────────────────────────
    /** Machine-readable flavor name. */
    public static final String FLAVOR = "ggplays";

    /** Mod ID. */
    public static final String MOD_ID = "ggplaysintegration";

    /** Network/brand display name. */
    public static final String NETWORK_NAME = "Lumora Cobblemon";

    /** Short brand name. */
    public static final String SHORT_NAME = "Lumora";

    /** Full mod display name. */
    public static final String MOD_NAME = "Lumora Integration";

    /** Game window title (without game version). */
    public static final String WINDOW_TITLE = "Lumora Cobblemon";

    /** Server list profile name. */
    public static final String SERVER_LIST_NAME = "\u00A7e\u00A7lLumora";

    /** Chat prefix for client-side integration messages. */
    public static final String CHAT_PREFIX = "&e[LumoraIntegration]";

    /** Log line prefix for network-related messages. */
    public static final String LOG_PREFIX = "[LUMORA] ";

    /** Options file name. */
    public static final String OPTIONS_FILE = "ggplays_integration.json";

    /** Resource pack updates tracking file name. */
    public static final String RESOURCE_PACK_UPDATES_FILE = "ggplays_resourcepack_updates.json";

    /** Resources directory name. */
    public static final String RESOURCES_DIR = "ggplaysintegration_resources";

    // ── Server Endpoints ────────────────────────────────────────────────
    /** Server IP. */
    public static final String SERVER_IP = "play.lumora.example";

    /** Server domain. */
    public static final String SERVER_DOMAIN = "lumora.example";

    /** Wiki URL. */
    public static final String WIKI_URL = "https://www.lumora.example/wiki/cobblemon";

    // ── Feature URLs ────────────────────────────────────────────────────

    /** Discord invite URL. */
    public static final String DISCORD_URL = "https://discord.lumora.example";

    /** RAM allocation guide URL (%launcher% placeholder used for substitution). */
    public static final String RAM_GUIDE_URL = "https://www.lumora.example/wiki/cobblemon/info/installation-guide/%launcher%/#ram-allocation";

    // ── Discord Rich Presence ───────────────────────────────────────────
    /** Discord application ID for Rich Presence. */
    public static final long DISCORD_APPLICATION_ID = 0L;

    /** Default large image asset key for Discord Rich Presence. */
    public static final String DISCORD_LARGE_IMAGE = "main_large";

    // ── RAM Thresholds ──────────────────────────────────────────────────
    /** RAM threshold (in MB) for memory warnings. */
    public static final int RAM_WARNING_THRESHOLD_MB = 4096;
}
