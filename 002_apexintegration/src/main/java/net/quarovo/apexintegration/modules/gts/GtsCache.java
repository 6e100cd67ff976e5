package net.quarovo.apexintegration.modules.gts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.packets.gts.GtsBadgePacket;
import net.quarovo.apexintegration.packets.gts.GtsHelloPacket;
import net.quarovo.apexintegration.packets.gts.GtsWalletPacket;

/**
 * The client's view of the auction data: the handshake, wallet and badge the
 * server pushed, and the answers to requests, stored by request key.
 */
@Environment(EnvType.CLIENT)
public final class GtsCache {
    private GtsCache() {
    }

    /** Bumped on every change to the cached data. */
    private static int version;

    private static GtsHelloPacket hello;
    private static GtsWalletPacket wallet;
    /**
     * Starts as an empty badge rather than null, so badge() never returns null; clear() restores
     * the same value.
     */
    private static GtsBadgePacket badge = new GtsBadgePacket(0, 0);

    private static final Map<String, Object> ANSWERS = new HashMap<>();
    private static final Map<String, Long> ANSWERED_AT = new HashMap<>();

    public static int version() {
        return version;
    }

    /** Drops everything; called on disconnect. */
    public static void clear() {
        hello = null;
        wallet = null;
        badge = new GtsBadgePacket(0, 0);
        ANSWERS.clear();
        ANSWERED_AT.clear();
        // Every write path, clear() included, bumps version, so a reader holding an older number
        // sees that something changed; a new write path must bump it too.
        version++;
    }

    public static GtsHelloPacket hello() {
        return hello;
    }

    public static GtsWalletPacket wallet() {
        return wallet;
    }

    public static GtsBadgePacket badge() {
        return badge;
    }

    static void hello(GtsHelloPacket packet) {
        hello = packet;
        // Stores the money and pill glyphs the server sent for the menus to use.
        MenuGlyphs.set("money", packet.moneyGlyph());
        for (GtsHelloPacket.Pill pill : packet.pills()) {
            if (!pill.glyph().isEmpty()) {
                MenuGlyphs.set("pill:" + pill.name(), pill.glyph());
            }
        }
        version++;
    }

    static void wallet(GtsWalletPacket packet) {
        wallet = packet;
        version++;
    }

    static void badge(GtsBadgePacket packet) {
        badge = packet;
        version++;
    }

    static void store(String key, Object answer) {
        ANSWERS.put(key, answer);
        // The stamp comes from the same clock that age() reads, so the difference between the two
        // is the answer's age.
        ANSWERED_AT.put(key, class_156.method_658());
        version++;
    }

    public static boolean has(String key) {
        return ANSWERS.containsKey(key);
    }

    public static <T> T get(String key, Class<T> type) {
        Object answer = ANSWERS.get(key);
        // Returns null both for a missing key and for an answer of another type; use has() to tell
        // the two apart.
        return type.isInstance(answer) ? type.cast(answer) : null;
    }

    /** Millis since the answer stored under this key arrived, or max if it never did. */
    public static long age(String key) {
        Long at = ANSWERED_AT.get(key);
        // A key that never got an answer reports Long.MAX_VALUE, so any maximum-age check treats
        // it as stale.
        return at == null ? Long.MAX_VALUE : class_156.method_658() - at;
    }

    /** Removes every answer whose key starts with the prefix. */
    public static void forget(String prefix) {
        Iterator<String> keys = ANSWERS.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith(prefix)) {
                // Removing through the iterator avoids a ConcurrentModificationException, and
                // ANSWERED_AT is kept in step. An empty prefix matches every key, so it drops
                // every answer.
                keys.remove();
                ANSWERED_AT.remove(key);
            }
        }
        // Bumped even when no key matched.
        version++;
    }

    /** Whether the server said hello with the protocol this client speaks. */
    public static boolean ready() {
        return hello != null && hello.protocol() == 1;
    }

    // ---- conveniences over the handshake ----

    public static double taxRate(String category) {
        return hello == null ? 0 : hello.tax(category).rate();
    }

    /** How long a listing in this category stays for sale, in millis. */
    public static long listingMillis(String category) {
        // The long literal makes the product a long, e.g. 1440 minutes gives 86,400,000.
        return hello == null ? 0 : hello.tax(category).listingMinutes() * 60_000L;
    }
}
