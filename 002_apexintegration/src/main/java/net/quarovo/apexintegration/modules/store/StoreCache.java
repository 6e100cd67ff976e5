package net.quarovo.apexintegration.modules.store;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.packets.store.StoreBitsPacket;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;
import net.quarovo.apexintegration.packets.store.StoreCratePacket;
import net.quarovo.apexintegration.packets.store.StoreCratesPacket;
import net.quarovo.apexintegration.packets.store.StoreHelloPacket;
import net.quarovo.apexintegration.packets.store.StoreItemsPacket;
import net.quarovo.apexintegration.packets.store.StoreWalletPacket;

/**
 * The store's client-side memory: one snapshot per reply.
 *
 * <p>Single-slot caches (hello, catalog, wallet, bits, crates) plus two keyed maps (the
 * drop-rate breakdown keyed by crate, the items a bundle holds keyed by crate and group).
 * {@link #version()} ticks whenever any of it changes, so a screen can tell that new data
 * has arrived without comparing the maps.
 *
 * <p>Every entry records <em>when</em> it arrived (the {@link net.minecraft.class_156
 * Util.getMeasuringTimeMs} clock), which lets a menu decide a snapshot is too old and ask
 * again. Stale data is kept, not dropped; {@link #forgetOwned()} only marks it stale.
 *
 * <p>Cleared on disconnect.
 */
@Environment(EnvType.CLIENT)
public final class StoreCache {

    /**
     * Only ever incremented. A screen compares this against the value it last saw, so every
     * mutator below bumps it once after its change.
     */
    private static int version;

    // Single-slot caches, one per reply that has no natural key.
    private static StoreHelloPacket hello;
    private static StoreCatalogPacket catalog;
    private static StoreWalletPacket wallet;
    private static StoreCratesPacket crates;
    private static StoreBitsPacket bits;

    // Keyed caches: the drop-rate breakdown per crate, the items a bundle holds per (crate,
    // group). Several can be held at once.
    private static final Map<String, StoreCratePacket> CRATES = new HashMap<>();
    private static final Map<String, StoreItemsPacket> ITEMS = new HashMap<>();

    // When each entry last arrived, and the ones marked stale since, keyed by the request key.
    private static final Map<String, Long> AT = new HashMap<>();
    private static final Set<String> STALE = new HashSet<>();

    private StoreCache() {
    }

    /** Bumps whenever anything in the cache changes. */
    public static int version() {
        return version;
    }

    /**
     * Wipes every slot and map but still bumps version, so an open screen notices the wipe.
     */
    public static void clear() {
        hello = null;
        catalog = null;
        wallet = null;
        crates = null;
        bits = null;
        CRATES.clear();
        ITEMS.clear();
        AT.clear();
        STALE.clear();
        version++;
    }

    // ── hello ────────────────────────────────────────────────────────────────

    public static StoreHelloPacket hello() {
        return hello;
    }

    /**
     * The glyphs pushed into MenuGlyphs here are not undone by clear(); they stay until a later
     * hello replaces them.
     */
    static void hello(StoreHelloPacket packet) {
        hello = packet;
        // Register every glyph the store ships under its name.
        for (StoreHelloPacket.Glyph glyph : packet.glyphs()) {
            // A pill glyph that is already set locally is not overwritten.
            if (glyph.name().startsWith("pill:")
                    && !MenuGlyphs.get(glyph.name()).isEmpty()) {
                continue;
            }
            MenuGlyphs.set(glyph.name(), glyph.glyph());
        }
        version++;
    }

    /** True once a hello of the store's protocol version has arrived. */
    public static boolean ready() {
        // 13 must match the version put in every request packet by StoreClient and StoreNet. A
        // hello carrying any other version leaves the store not ready.
        return hello != null && hello.version() == 13;
    }

    // ── catalog ──────────────────────────────────────────────────────────────

    public static StoreCatalogPacket catalog() {
        return catalog;
    }

    // ── wallet ───────────────────────────────────────────────────────────────

    public static StoreWalletPacket wallet() {
        return wallet;
    }

    /** Files a wallet reply under the {@code "wallet"} key. */
    static void wallet(StoreWalletPacket packet) {
        wallet = packet;
        AT.put("wallet", class_156.method_658());
        version++;
    }

    // ── crates ───────────────────────────────────────────────────────────────

    public static StoreCratesPacket crates() {
        return crates;
    }

    // ── bits ─────────────────────────────────────────────────────────────────

    public static StoreBitsPacket bits() {
        return bits;
    }

    // ── drop rates ───────────────────────────────────────────────────────────

    /** The drop-rate breakdown for {@code id}, or null until it has arrived. */
    public static StoreCratePacket crate(String id) {
        // A null id yields null without touching the map.
        return id == null ? null : CRATES.get(id);
    }

    // ── bundle contents ──────────────────────────────────────────────────────

    /** The items {@code crate}'s bundle holds on {@code tab}, or null until they arrive. */
    public static StoreItemsPacket items(String crate, String tab) {
        // The "crate|tab" key must match the one store() builds from crate and group. A null crate
        // or tab becomes the text "null" in the key.
        return ITEMS.get(crate + "|" + tab);
    }

    // ── freshness ────────────────────────────────────────────────────────────

    /** Does {@code key} hold an answer at all, fresh or stale? */
    public static boolean has(String key) {
        return AT.containsKey(key);
    }

    /** Does {@code key} hold an answer that has not been marked stale? */
    public static boolean fresh(String key) {
        return AT.containsKey(key) && !STALE.contains(key);
    }

    /** How old {@code key}'s answer is, in milliseconds; {@link Long#MAX_VALUE} when none is
     *  held. */
    public static long age(String key) {
        Long at = AT.get(key);
        // Both values come from the same clock. For example, an answer filed at 10,000 and read at
        // 12,500 is 2,500 ms old. MAX_VALUE makes a missing answer older than any limit.
        return at == null ? Long.MAX_VALUE : net.minecraft.class_156.method_658() - at;
    }

    /**
     * Marks every held crate and bundle answer as stale. The data stays and can still be
     * shown, but {@link #fresh} no longer reports it until it arrives again.
     */
    public static void forgetOwned() {
        // Only "crate:" and "items:" keys are marked, so the wallet and other keys stay fresh.
        // version is bumped even when nothing matched.
        AT.keySet().stream()
                .filter(key -> key.startsWith("crate:") || key.startsWith("items:"))
                .forEach(STALE::add);
        version++;
    }

    // ── arrivals ─────────────────────────────────────────────────────────────

    /** Files a request answer under {@code key}, by its type. Anything else is ignored. */
    static void store(String key, Object answer) {
        // A pattern switch with no null case throws NullPointerException on a null answer.
        switch (answer) {
            case StoreCatalogPacket packet -> catalog = packet;
            case StoreCratesPacket packet -> crates = packet;
            case StoreBitsPacket packet -> bits = packet;
            // CRATES is keyed by the packet's own id, while AT below uses the request key.
            case StoreCratePacket packet -> CRATES.put(packet.id(), packet);
            case StoreItemsPacket packet -> ITEMS.put(packet.crate() + "|" + packet.group(), packet);
            // Returns before the timestamp, so an unrecognised answer never makes the key count as
            // held and never bumps version.
            default -> {
                return;
            }
        }
        AT.put(key, net.minecraft.class_156.method_658());
        // A fresh arrival lifts any stale mark set by forgetOwned.
        STALE.remove(key);
        version++;
    }
}
