/*
 * Builds the emoji picker's sections from the emoji catalogue that WardrobeCache returns. With no
 * search text it gives favourites, then recent, then one section per category; with search text it
 * gives a single results section. `sections(query)` is the entry point. It first settles pending
 * favourite toggles, then builds a key from the cache version, the recent snapshot counter, the
 * show-locked option, the override map and the normalised query. When that key matches the last
 * one, it returns the previous list unchanged. `favourite(item, value)` records a local override
 * that wins over the server until the server agrees, six seconds pass, the item leaves the
 * catalogue or the catalogue object changes.
 */
package net.quarovo.apexintegration.modules.emojipicker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.options.categories.MiscOptions;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeCache;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeType;
import net.quarovo.apexintegration.packets.wardrobe.WardrobeCatalogPacket;

/** The emoji picker's sections, built from the {@link WardrobeCache} emoji catalogue. */
@Environment(EnvType.CLIENT)
public final class EmojiPickerData {

    /** Synthetic section ids. */
    public static final String FAVOURITES = "favourites";
    public static final String RECENT = "recent";
    public static final String RESULTS = "results";

    /** How long a local favourite toggle overrides the server's state before it is dropped. */
    private static final long CONFIRM_MS = 6_000;

    /**
     * One pending local toggle: the value chosen and the wall-clock millisecond it was made, which
     * `settleFavourites` compares against CONFIRM_MS.
     */
    private record Toggle(boolean favourite, long at) {}

    /**
     * `owned` is the number of items in this section that the player owns, counted once in
     * `section()` when the section is built.
     */
    public record Section(String id, class_2561 title, List<WardrobeCache.Item> items, int owned) {
        /** Favourites, recent and search results don't report an owned count. */
        public boolean favourites()  { return id.equals(FAVOURITES); }
        public boolean recent()      { return id.equals(RECENT); }
        public boolean counted()     { return !favourites() && !recent() && !id.equals(RESULTS); }
    }

    /** Local favourite toggles by emoji id, shown until the server agrees or they expire. */
    private final Map<String, Toggle> favouriteOverrides = new HashMap<>();
    /**
     * The catalogue the current overrides were made against, compared by identity, so even an
     * equal but newly fetched catalogue object clears them all.
     */
    private WardrobeCache.Catalog overridesFor;

    /**
     * Empty until the first `snapshotRecent` call, so browse shows no recent section before then.
     */
    private List<String> recentIds;
    /**
     * Bumped on every snapshot so the rebuild key changes even when the new top ids equal the old
     * ones.
     */
    private int recentSnapshot;
    private List<Section> sections;
    /**
     * A built key always contains separators, so a blank key never matches and forces the next
     * `sections` call to rebuild.
     */
    private String key;

    public EmojiPickerData() {
        recentIds = List.of();
        sections = List.of();
        key = "";
    }

    public static WardrobeCache.Catalog catalog()          { return WardrobeCache.catalog(WardrobeType.EMOJIS); }
    public static boolean owned(WardrobeCache.Item item)   { return WardrobeCache.owned(WardrobeCache.SELF, item); }

    /**
     * A pending override takes precedence; only items without one fall back to the server's
     * favourite state.
     */
    public boolean favourite(WardrobeCache.Item item) {
        Toggle toggle = favouriteOverrides.get(item.entry().id());
        return toggle == null ? WardrobeCache.favourite(WardrobeCache.SELF, item) : toggle.favourite();
    }

    public void favourite(WardrobeCache.Item item, boolean value) {
        // Re-toggling the same item replaces its entry and restarts its six-second window.
        favouriteOverrides.put(item.entry().id(), new Toggle(value, System.currentTimeMillis()));
        key = "";
    }

    private void settleFavourites(WardrobeCache.Catalog catalog) {
        // A different catalogue invalidates every pending toggle.
        if (catalog != overridesFor) {
            favouriteOverrides.clear();
            overridesFor = catalog;
        }

        long now = System.currentTimeMillis();
        // An override is dropped when its item is missing, when it is older than CONFIRM_MS, or
        // when the server already reports the same value. For example, a toggle to true at t=0
        // disappears once the server says true, or at t=6001 whatever the server says.
        favouriteOverrides.entrySet().removeIf(pending -> {
            WardrobeCache.Item item = catalog == null ? null : catalog.item(pending.getKey());
            return item == null
                    || now - pending.getValue().at() > CONFIRM_MS
                    || pending.getValue().favourite() == WardrobeCache.favourite(WardrobeCache.SELF, item);
        });
    }

    /** Freezes the recent order until the next snapshot. */
    public void snapshotRecent(int count) {
        // The list is taken once and kept, so uses recorded afterwards don't reorder the picker
        // until the next snapshot.
        recentIds = RecentEmojis.top(count);
        recentSnapshot++;
    }

    /** Cached until the catalogue, the recent snapshot, the locked option, the pending toggles or the search
     *  change. */
    public List<Section> sections(String query) {
        WardrobeCache.Catalog catalog = catalog();
        // Settling before building the key means an expired or confirmed override changes the
        // map's text and triggers a rebuild.
        settleFavourites(catalog);
        MiscOptions misc = UserOptions.getMisc();
        String needle = query.trim().toLowerCase(Locale.ROOT);

        // The override map enters the key through its text form, which includes each toggle's
        // timestamp, so every new toggle yields a different key.
        String rebuildKey = WardrobeCache.version() + "|" + recentSnapshot + "|" + misc.emojiPickerShowLocked()
                + "|" + favouriteOverrides + "|" + needle;
        if (rebuildKey.equals(key)) return sections;
        key = rebuildKey;

        // With no catalogue the result is an empty list; otherwise an all-blank query browses and
        // anything else searches.
        sections = catalog == null ? List.of()
                : needle.isEmpty() ? browse(catalog, misc.emojiPickerShowLocked())
                : search(catalog, needle, misc.emojiPickerShowLocked());
        return sections;
    }

    private List<Section> browse(WardrobeCache.Catalog catalog, boolean showLocked) {
        List<Section> out = new ArrayList<>();

        List<WardrobeCache.Item> favourites = new ArrayList<>();
        for (WardrobeCache.Item item : catalog.items) {
            // Locked favourites appear only when the show-locked option is on, whereas the recent
            // section below always keeps owned items only.
            if (favourite(item) && (showLocked || owned(item))) favourites.add(item);
        }
        add(out, FAVOURITES, class_2561.method_43471("emojipicker.section.favourites"), favourites);

        List<WardrobeCache.Item> recent = new ArrayList<>();
        for (String id : recentIds) {
            WardrobeCache.Item item = catalog.item(id);
            // Ids no longer in the catalogue or not owned are skipped, and snapshot order is kept
            // for the rest.
            if (item != null && owned(item)) recent.add(item);
        }
        add(out, RECENT, class_2561.method_43471("emojipicker.section.recent"), recent);

        // Group the items by category, then order the groups by the catalogue's category list.
        Map<String, List<WardrobeCache.Item>> byCategory = new LinkedHashMap<>();
        for (WardrobeCache.Item item : catalog.items) {
            if (!showLocked && !owned(item)) continue;
            // Category ids are lowercased so groups and the catalogue's category list are compared
            // case-insensitively.
            byCategory.computeIfAbsent(item.entry().categoryId().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(item);
        }

        List<String> order = new ArrayList<>();
        for (WardrobeCatalogPacket.Category category : catalog.categories) {
            String id = category.id().toLowerCase(Locale.ROOT);
            // The contains check keeps one entry when two catalogue categories lowercase to the
            // same id.
            if (byCategory.containsKey(id) && !order.contains(id)) order.add(id);
        }
        // Categories missing from the catalogue's list still get a section, after the rest.
        for (String id : byCategory.keySet()) if (!order.contains(id)) order.add(id);

        // Every group here holds at least one item, and its title comes from the catalogue or is
        // derived from the id.
        for (String id : order) add(out, id, title(catalog, id), byCategory.get(id));
        return out;
    }

    private List<Section> search(WardrobeCache.Catalog catalog, String needle, boolean showLocked) {
        List<WardrobeCache.Item> results = new ArrayList<>();
        for (WardrobeCache.Item item : catalog.items) {
            if (!showLocked && !owned(item)) continue;
            if (matches(item, needle)) results.add(item);
        }
        // Owned emojis first; the stable sort keeps catalogue order within each group.
        results.sort(Comparator.comparing(item -> !owned(item)));

        List<Section> out = new ArrayList<>();
        // Unlike browse, the results section is added even when nothing matched, so the caller
        // always gets exactly one section.
        out.add(section(RESULTS, class_2561.method_43471("emojipicker.section.results"), results));
        return out;
    }

    /** Matches on the id, the plain name or the search tags. */
    private static boolean matches(WardrobeCache.Item item, String needle) {
        WardrobeCatalogPacket.Entry entry = item.entry();
        // The needle arrives already trimmed and lowercased from `sections`, so only the entry's
        // fields are lowercased here.
        return entry.id().toLowerCase(Locale.ROOT).contains(needle)
                || entry.plainName().toLowerCase(Locale.ROOT).contains(needle)
                || entry.searchTags().toLowerCase(Locale.ROOT).contains(needle);
    }

    private static class_2561 title(WardrobeCache.Catalog catalog, String id) {
        WardrobeCatalogPacket.Category category = catalog.category(id);
        return category != null ? category.name()
                : class_2561.method_43470(id.isEmpty() ? "?" : Character.toUpperCase(id.charAt(0)) + id.substring(1).replace('_', ' '));
    }

    private static void add(List<Section> out, String id, class_2561 title, List<WardrobeCache.Item> items) {
        // Empty lists are skipped so browse never shows a heading with no emojis.
        if (!items.isEmpty()) out.add(section(id, title, items));
    }

    private static Section section(String id, class_2561 title, List<WardrobeCache.Item> items) {
        int owned = 0;
        for (WardrobeCache.Item item : items) if (owned(item)) owned++;
        return new Section(id, title, items, owned);
    }
}
