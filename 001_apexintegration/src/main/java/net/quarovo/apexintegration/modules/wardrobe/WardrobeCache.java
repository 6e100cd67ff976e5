package net.quarovo.apexintegration.modules.wardrobe;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeBalloonPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCatalogPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCollectionsPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeOutfitsPacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeProfilePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeStatePacket;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeTitlesPacket;

/**
 * Client-side copy of everything the server has sent: the catalogues (one per wardrobe type), the
 * per-player cosmetic state, outfits, collections, the profile, titles and balloons.
 *
 * <p>
 * One store holds state for the viewer and for anyone else it queries, keyed by target; the
 * viewer's own UUID is normalised to {@link #SELF}.
 */
@Environment(EnvType.CLIENT)
public final class WardrobeCache {

    /** A cosmetic together with the type it belongs to, so it can be rendered without looking things up. */
    public record Item(WardrobeType type, WardrobeCatalogPacket.Entry entry) {

        /** Type-qualified id: {@code TYPE:id}. */
        public String key() { return type.name() + ":" + entry.id(); }

        /**
         * True when any bit of the mask is set, so flag(FLAG_DYEABLE | FLAG_FREE) holds if either
         * one is.
         */
        public boolean flag(int bit) { return (entry.flags() & bit) != 0; }
    }

    /** A player's state for one cosmetic type. */
    public static final class TypeState {
        /** The state packet the server last sent. */
        public final WardrobeStatePacket packet;
        /**
         * Keyed by cosmetic id; if the packet lists an id twice, the later entry wins.
         */
        private final Map<String, WardrobeStatePacket.Owned> owned = new HashMap<>();
        private final Set<String> favourites;
        private final java.util.Set<String> viewerOwned;

        private TypeState(WardrobeStatePacket packet) {
            this.packet = packet;
            for (WardrobeStatePacket.Owned o : packet.owned()) {
                owned.put(o.id(), o);
            }
            favourites = new HashSet<>(packet.favourites());
            viewerOwned = new java.util.HashSet<>(packet.viewerOwned());
            // For the viewer's own state, everything owned also counts as viewer-owned.
            if (WardrobeCache.norm(packet.target()).equals(WardrobeCache.SELF)) {
                // The viewer's owned list is merged in, so viewerOwns agrees with owned when the
                // target is the viewer.
                viewerOwned.addAll(owned.keySet());
            }
        }

        /** The target's copy of a cosmetic, or {@code null} if the target doesn't own it. */
        public WardrobeStatePacket.Owned owned(String id) { return owned.get(id); }

        /** Whether the cosmetic is in this state's favourites. */
        public boolean favourite(String id) { return favourites.contains(id); }

        /** Whether the viewer (not the target) owns it. */
        public boolean viewerOwns(String id) { return viewerOwned.contains(id); }
    }

    /** Stands in for the viewer's own UUID. */
    public static final UUID SELF = new UUID(0, 0);

    /** Can be dyed. */
    public static final int FLAG_DYEABLE = 1;
    /** Can be traded. */
    public static final int FLAG_TRADEABLE = 2;
    /** Has its own animation. */
    public static final int FLAG_ANIMATED = 4;
    /** Counts as owned without being in anyone's owned list. */
    public static final int FLAG_FREE = 8;
    public static final int FLAG_ROLE = 16;

    /**
     * Holds only complete catalogues; a type is absent until its last part arrives and again after
     * invalidate.
     */
    private static final Map<WardrobeType, Catalog> CATALOGS = new EnumMap<>(WardrobeType.class);
    /** Parts still arriving; promoted to {@link #CATALOGS} only once every part is in. */
    private static final Map<WardrobeType, Catalog> BUILDING = new EnumMap<>(WardrobeType.class);
    /**
     * Keyed by target + "|" + type name. state() builds it from WardrobeType.name() and store()
     * from the packet's type string, so a stored state is found only when the two spell the same
     * name.
     */
    private static final Map<String, TypeState> STATES = new HashMap<>();
    private static final Map<UUID, WardrobeOutfitsPacket> OUTFITS = new HashMap<>();
    private static final Map<UUID, WardrobeCollectionsPacket> COLLECTIONS = new HashMap<>();
    private static final Map<String, WardrobeBalloonPacket> BALLOONS = new HashMap<>();
    /**
     * The viewer's only; null until one arrives and again after invalidate or clear.
     */
    private static WardrobeProfilePacket PROFILE;
    private static WardrobeTitlesPacket TITLES;
    /** Bumped on every change; callers compare it to rebuild layouts only when something actually changed. */
    private static int version;

    /**
     * The counter may wrap, so compare it for inequality, never for order.
     */
    public static int version() { return version; }

    /** Maps the viewer's own UUID to {@link #SELF}, so both name the same cache entry. */
    public static UUID norm(UUID target) {
        class_310 mc = class_310.method_1551();
        // With no player in the world, the UUID is returned unchanged and nothing maps to SELF.
        return mc.field_1724 != null && mc.field_1724.method_5667().equals(target) ? SELF : target;
    }

    public static Catalog catalog(WardrobeType type) { return CATALOGS.get(type); }

    /**
     * The target must already be normalised; the viewer's real UUID misses entries stored under
     * SELF.
     */
    public static TypeState state(UUID target, WardrobeType type) {
        return STATES.get(target + "|" + type.name());
    }

    /**
     * The target must already be normalised, as in state().
     */
    public static WardrobeOutfitsPacket outfits(UUID target) { return OUTFITS.get(target); }

    public static WardrobeCollectionsPacket collections(UUID target) {
        return COLLECTIONS.get(target);
    }

    public static WardrobeProfilePacket profile() { return PROFILE; }

    public static WardrobeTitlesPacket titles() { return TITLES; }

    public static WardrobeBalloonPacket balloon(String balloonId) {
        return BALLOONS.get(balloonId);
    }

    /** Looks an item up from a fully-qualified {@code type:id} key. */
    public static Item item(String key) {
        int colon = key.indexOf(':');
        // The key is split at the first colon, so "TITLES:a:b" gives the id "a:b". A missing
        // colon, an unresolved type or an absent catalogue all give null.
        WardrobeType type = colon < 0 ? null : WardrobeType.of(key.substring(0, colon));
        Catalog catalog = type == null ? null : CATALOGS.get(type);
        return catalog == null ? null : catalog.item(key.substring(colon + 1));
    }

    /** Free items count as owned for everyone. */
    public static boolean owned(UUID target, Item item) {
        // Free items need no state, so they count as owned even before any state packet arrives.
        if (item.flag(FLAG_FREE)) {
            return true;
        }
        TypeState state = state(target, item.type());
        return state != null && state.owned(item.entry().id()) != null;
    }

    /** Whether this cosmetic is the one currently worn. */
    public static boolean equipped(UUID target, Item item) {
        // Only the viewer's titles are held, so a title never counts as worn for anyone else.
        if (item.type() == WardrobeType.TITLES) {
            // A title has no slot to fill, so its equip state lives in the titles packet.
            return target.equals(SELF) && TITLES != null && TITLES.currentTitle().equals(item.entry().id());
        }
        TypeState state = state(target, item.type());
        // An empty equipped id means nothing is worn, and the check stops an item whose id is
        // empty from matching it.
        return state != null && !state.packet.equipped().isEmpty()
                && state.packet.equipped().equals(item.entry().id());
    }

    /** Whether the item is marked favourite in the target's state. */
    public static boolean favourite(UUID target, Item item) {
        TypeState state = state(target, item.type());
        return state != null && state.favourite(item.entry().id());
    }

    // ---- storing, on the client thread ----

    /**
     * Stores one part of a catalogue, publishing it only once every part is in — a half-built
     * catalogue must never be readable.
     * @return {@code true} when the arrival completed a catalogue
     */
    static boolean store(WardrobeCatalogPacket p) {
        // Parts of a type this client doesn't know are dropped.
        WardrobeType type = WardrobeType.of(p.cosmeticType());
        if (type == null) {
            return false;
        }
        // Part 0 always starts afresh and throws away any half-built catalogue of that type. Later
        // parts attach only to a build of the same catalogue version.
        Catalog catalog = p.part() == 0 ? new Catalog(type, p) : BUILDING.get(type);
        if (catalog == null || catalog.version != p.catalogVersion()) {
            // No first part seen, or the part belongs to a different catalogue version.
            return false;
        }
        BUILDING.put(type, catalog);
        for (WardrobeCatalogPacket.Entry entry : p.entries()) {
            Item item = new Item(type, entry);
            catalog.items.add(item);
            // If an id repeats, byId keeps the later item, while items keeps both.
            catalog.byId.put(entry.id(), item);
        }
        // Completion counts arrivals, not distinct part numbers. With parts() = 3, the third
        // arrival publishes, so each part must come exactly once.
        if (++catalog.partsSeen < p.parts()) {
            return false;
        }
        BUILDING.remove(type);
        CATALOGS.put(type, catalog);
        // Only a completed catalogue bumps the version. Parts still arriving change nothing
        // readers can see.
        version++;
        return true;
    }

    static void store(WardrobeStatePacket p) {
        STATES.put(norm(p.target()) + "|" + p.cosmeticType(), new TypeState(p));
        version++;
    }

    static void store(WardrobeOutfitsPacket p) {
        OUTFITS.put(norm(p.target()), p);
        version++;
    }

    static void store(WardrobeCollectionsPacket p) {
        COLLECTIONS.put(norm(p.target()), p);
        version++;
    }

    static void store(WardrobeProfilePacket p) {
        PROFILE = p;
        // The glyphs are set before the version bump, so a layout rebuilt on the bump already sees
        // them.
        MenuGlyphs.set("style-trophy", p.styleTrophyGlyph());
        MenuGlyphs.set("skill-trophy", p.skillTrophyGlyph());
        p.tags().forEach((tag, glyph) -> MenuGlyphs.set("pill:" + tag, glyph));
        version++;
    }

    static void store(WardrobeTitlesPacket p) {
        TITLES = p;
        version++;
    }

    static void store(WardrobeBalloonPacket p) {
        BALLOONS.put(p.id(), p);
        version++;
    }

    /** Drops the named catalogues and the profile; a balloon entry also drops the cached balloons. */
    static void invalidate(List<String> types) {
        for (String name : types) {
            WardrobeType type = WardrobeType.of(name);
            if (type == null) {
                continue;
            }
            CATALOGS.remove(type);
            BUILDING.remove(type);
            if (type == WardrobeType.BALLOONS) {
                BALLOONS.clear();
            }
        }
        // The profile is dropped whatever the list holds, even when it is empty. States, outfits,
        // collections and titles stay.
        PROFILE = null;
        version++;
    }

    /** Drops everything. */
    static void clear() {
        CATALOGS.clear();
        BUILDING.clear();
        STATES.clear();
        OUTFITS.clear();
        COLLECTIONS.clear();
        BALLOONS.clear();
        PROFILE = null;
        TITLES = null;
        version++;
    }

    /** One cosmetic type's full catalogue. */
    public static final class Catalog {
        public final WardrobeType type;
        public final long version;
        public final int newBadgeDays;
        public final List<WardrobeCatalogPacket.Category> categories;
        public final List<WardrobeCatalogPacket.Cycle> cycles;
        public final List<Item> items = new ArrayList<>();
        private final Map<String, Item> byId = new HashMap<>();
        private final Map<String, WardrobeCatalogPacket.Category> categoryById = new HashMap<>();
        /**
         * Counts parts received so far; it is compared with the packet's parts() in store.
         */
        private int partsSeen;

        private Catalog(WardrobeType type, WardrobeCatalogPacket first) {
            this.type = type;
            this.version = first.catalogVersion();
            this.newBadgeDays = first.newBadgeDays();
            this.categories = first.categories();
            this.cycles = first.cycles();
            for (WardrobeCatalogPacket.Category category : categories) {
                // Keys are lower-cased here and in category(), so lookups ignore case. Ids that
                // differ only in case keep the later category.
                categoryById.put(category.id().toLowerCase(Locale.ROOT), category);
            }
        }

        public Item item(String id) { return byId.get(id); }

        public WardrobeCatalogPacket.Category category(String id) {
            return categoryById.get(id.toLowerCase(Locale.ROOT));
        }

        /**
         * A linear, case-insensitive scan that returns the first match, or null.
         */
        public WardrobeCatalogPacket.Cycle cycle(String name) {
            for (WardrobeCatalogPacket.Cycle cycle : cycles) {
                if (cycle.name().equalsIgnoreCase(name)) {
                    return cycle;
                }
            }
            return null;
        }

        /** Released fewer than {@code newBadgeDays} days ago (UTC dates). */
        public boolean isNew(WardrobeCatalogPacket.Entry entry) {
            // A release time of zero or less means no date, so the item is never new.
            if (entry.released() <= 0L) {
                return false;
            }
            long today = LocalDate.now(ZoneOffset.UTC).toEpochDay();
            long shipped = LocalDate.ofInstant(Instant.ofEpochMilli(entry.released()),
                    ZoneOffset.UTC).toEpochDay();
            // Whole UTC days are compared. With newBadgeDays = 7, an item from 6 days ago is new
            // and one from 7 days ago is not. A value of 0 never shows the badge, and a future
            // release date always does.
            return today - shipped < newBadgeDays;
        }
    }

    private WardrobeCache() {
    }
}
