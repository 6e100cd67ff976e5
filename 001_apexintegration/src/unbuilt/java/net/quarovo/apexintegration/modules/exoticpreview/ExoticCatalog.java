package net.quarovo.apexintegration.modules.exoticpreview;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.packets.ExoticCatalogPacket;
import net.quarovo.apexintegration.packets.ExoticHiddenPacket;
import net.quarovo.apexintegration.packets.ExoticUnlockTextPacket;
import net.quarovo.apexintegration.packets.ExoticVariantsPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side cache of the exotic catalogue sent by the server.
 */
@Environment(EnvType.CLIENT)
public class ExoticCatalog {

    /**
     * Each collection field is only ever swapped for a new immutable one and never changed in
     * place. A reader holding a reference keeps a consistent view while a packet is applied.
     */
    private static volatile List<Category> categories = List.of();

    /**
     * Variants by category id. Kept apart from {@link #categories} so they can be attached
     * to an already-built catalogue.
     */
    private static volatile Map<String, List<Variant>> variants = Map.of();

    /** Unlock text by lowercased skin id; see {@link #skinId}. */
    private static volatile Map<String, List<String>> unlockText = Map.of();

    /** Ids of the categories marked as hidden. */
    private static volatile Set<String> hidden = Set.of();

    /** Bumped whenever the catalogue data changes, so open screens can redraw. */
    private static volatile int version;

    private static volatile class_1799 tabIcon = class_1799.field_8037;
    private static volatile class_1799 shinyIcon = class_1799.field_8037;
    private static volatile class_1799 formIcon = class_1799.field_8037;
    private static volatile boolean loaded = false;

    /** Menu-glyph id for the hidden-category icon. */
    public static final String HIDDEN_ICON = "exotic-hidden";

    /** How many days after its release a category counts as new. */
    private static final int NEW_DAYS = 14;

    /**
     * One catalogue tab.
     */
    public static final class Category {
        public final String id;
        public final String displayName;
        public final int[] gradient;
        public final class_1799 icon;
        public final boolean seasonal;
        public final boolean limited;
        public final boolean earnable;
        /** Release date as epoch days (0 = unknown). */
        public final long releaseDay;
        public final List<Entry> entries = new ArrayList<>();
        /**
         * Not final: set by attachVariants after construction and again on each variants packet.
         */
        public List<Variant> variants = List.of();

        Category(ExoticCatalogPacket.Category packet) {
            this.id = packet.id();
            this.displayName = packet.displayName();
            this.gradient = packet.gradient().stream().mapToInt(Integer::intValue).toArray();
            this.icon = packet.icon();
            this.seasonal = packet.seasonal();
            this.limited = packet.limited();
            this.earnable = packet.earnable();
            this.releaseDay = packet.releaseDay();
        }

        /**
         * Epoch day 0 doubles as unknown, so such a category has no date and is never new.
         */
        public boolean hasReleaseDate() {
            return releaseDay != 0;
        }

        public LocalDate releaseDate() {
            return LocalDate.ofEpochDay(releaseDay);
        }

        /** Whether this category was released within the last {@link #NEW_DAYS} days (UTC). */
        public boolean isNew() {
            // Counts whole epoch days in UTC. Released on day 20000, a category is new through day
            // 20013 (13 < 14) and not on day 20014. A release day in the future gives a negative
            // difference and also counts as new.
            return hasReleaseDate()
                    && LocalDate.now(ZoneOffset.UTC).toEpochDay() - releaseDay < NEW_DAYS;
        }

        public int speciesCount() {
            return entries.size();
        }

        public boolean hidden() {
            // Reads the current hidden set on every call, so a hidden packet applies without
            // rebuilding the categories.
            return hidden.contains(id);
        }

        /** Number of forms across all entries of this tab. */
        public int formCount() {
            return entries.stream().mapToInt(entry -> entry.forms.size()).sum();
        }

        /** Leading colour for fills, glows and borders. */
        public int color() {
            // Needs at least one colour; an empty gradient throws.
            return gradient[0];
        }

        /** A position of the gradient, e.g. {@code colorAt(0.5f)} for its centre. */
        public int colorAt(float fraction) {
            return ExoticUi.colorAt(gradient, fraction);
        }

        /**
         * The lowercase pill label for this category's special status, or empty if it has none.
         */
        public String pill() {
            // Only one pill is shown: seasonal wins over limited, and limited over earnable.
            if (seasonal) return "seasonal";
            if (limited) return "limited";
            return earnable ? "earnable" : "";
        }

        /** Would the category show up in this search, by its name or a species name? */
        public boolean matchesSearch(String query) {
            // The query must already be lowercased; only the names are lowercased here. An empty
            // query matches every category.
            if (query.isEmpty() || displayName.toLowerCase(Locale.ROOT).contains(query)) return true;
            return entries.stream().anyMatch(entry -> entry.matchesSearch(query));
        }
    }

    /**
     * A variant of a category, offered as an option on a Pokémon's card.
     */
    public static final class Variant {
        public final String id;
        public final String displayName;
        public final String aspect;
        public final int[] gradient;
        public final int[] accent;
        public final List<String> unlockSource;

        Variant(ExoticVariantsPacket.Variant packet) {
            this.id = packet.id();
            this.displayName = packet.displayName();
            this.aspect = packet.aspect();
            this.gradient = packet.gradient().stream().mapToInt(Integer::intValue).toArray();
            // Without an accent, the gradient array itself is shared as the accent.
            this.accent = packet.accent().isEmpty()
                    ? gradient
                    : packet.accent().stream().mapToInt(Integer::intValue).toArray();
            this.unlockSource = List.copyOf(packet.unlockSource());
        }

        public int color() {
            // Needs at least one colour; an empty accent falls back to the gradient, so both must
            // not be empty.
            return accent[0];
        }
    }

    /**
     * The lowercased skin id: the tab id alone without a variant, "{tab}-{variant}" with one.
     */
    public static String skinId(Category category, @Nullable Variant variant) {
        // Must build the same key as updateUnlockText, or no unlock text is found. Tab "Spooky"
        // with variant "Red" gives "spooky-red"; without a variant it gives "spooky".
        return (variant == null ? category.id : category.id + "-" + variant.id).toLowerCase(Locale.ROOT);
    }

    /** One species within a tab. Its forms are listed in the packet's order. */
    public static final class Entry {
        public final Category category;
        public final Species species;
        public final int dexNumber;
        public final boolean legendary;
        public final boolean rideable;
        public final List<Form> forms;

        private final String searchName;

        Entry(Category category, Species species, ExoticCatalogPacket.Entry packet) {
            this.category = category;
            this.species = species;
            this.dexNumber = packet.dexNumber();
            this.legendary = packet.legendary();
            this.rideable = packet.rideable();
            this.forms = packet.forms().stream()
                    .map(f -> new Form(f.formName(), f.formLabel(), f.aspects()))
                    .toList();
            // Lowercased once here. Search keeps this value even if the translated name later
            // differs, until the next catalogue rebuilds the entries.
            this.searchName = name().toLowerCase(Locale.ROOT);
        }

        public String name() {
            return species.getTranslatedName().getString();
        }

        /** The species name with the category's or the variant's name in front. */
        public String fullName(@Nullable Variant variant) {
            return (variant == null ? category.displayName : variant.displayName) + " " + name();
        }

        public boolean hasAltForm() {
            return forms.stream().anyMatch(form -> !form.isBase());
        }

        public boolean matchesSearch(String query) {
            return query.isEmpty() || searchName.contains(query);
        }
    }

    /**
     * One renderable form of a species, with its aspect sets cached per shiny state and variant.
     */
    public static final class Form {
        /** {@code "normal"} for the base form, otherwise the form name. */
        public final String name;
        /** Display label. */
        public final String label;
        /** Aspects without {@code shiny}. */
        public final Set<String> aspects;
        /** The same with {@code shiny} added. */
        public final Set<String> shinyAspects;

        private final Map<String, Set<String>> variantAspects = new HashMap<>();
        private final Map<String, Set<String>> variantShinyAspects = new HashMap<>();

        Form(String name, String label, List<String> aspects) {
            this.name = name;
            this.label = label;
            // Duplicates collapse. The copy is immutable and its iteration order is unspecified,
            // so code that needs a stable form sorts it (see ExoticModelRenderer.key).
            this.aspects = Set.copyOf(new LinkedHashSet<>(aspects));
            Set<String> shiny = new LinkedHashSet<>(aspects);
            // If the packet already lists shiny, both sets come out equal.
            shiny.add("shiny");
            this.shinyAspects = Set.copyOf(shiny);
        }

        public boolean isBase() {
            // Exact, case-sensitive match.
            return name.equals("normal");
        }

        /**
         * @param shiny   whether to include the {@code shiny} aspect
         * @param variant variant whose aspect is added; {@code null} for the plain category
         * @return an immutable aspect set, cached per variant
         */
        public Set<String> aspects(boolean shiny, @Nullable Variant variant) {
            Set<String> base = shiny ? shinyAspects : aspects;
            if (variant == null) return base;

            // Shiny and plain results live in separate maps, so the variant's aspect alone is the
            // key. Later calls with that aspect return the cached set, even for a different Variant
            // object carrying the same aspect.
            return (shiny ? variantShinyAspects : variantAspects).computeIfAbsent(variant.aspect, key -> {
                Set<String> result = new LinkedHashSet<>(base);
                result.add(variant.aspect);
                return Set.copyOf(result);
            });
        }
    }

    /**
     * Applies a catalogue packet from the server.
     */
    public static void update(ExoticCatalogPacket packet) {
        List<Category> resolved = new ArrayList<>();

        for (ExoticCatalogPacket.Category packetCategory : packet.categories()) {
            Category category = new Category(packetCategory);

            for (ExoticCatalogPacket.Entry packetEntry : packetCategory.entries()) {
                // A null id from the parse skips the entry, the same as an unknown species.
                class_2960 speciesId = class_2960.method_12829(packetEntry.speciesId());
                Species species = speciesId == null ? null : PokemonSpecies.getByIdentifier(speciesId);

                if (species == null) {
                    // Unknown species are skipped.
                    ServerIntegrationMod.getLogger().warn(
                            "[HUBCRAFT] Exotic catalogue references unknown species {} ({})",
                            packetEntry.speciesId(), category.id);
                    continue;
                }
                category.entries.add(new Entry(category, species, packetEntry));
            }

            // Tabs without any known species are dropped.
            if (!category.entries.isEmpty()) resolved.add(category);
        }

        // Variants are attached before the new list is published, so a reader never sees these
        // categories without them. Variants from an earlier packet are picked up from the stored
        // map.
        attachVariants(resolved);
        categories = List.copyOf(resolved);
        tabIcon = packet.tabIcon();
        shinyIcon = packet.shinyIcon();
        formIcon = packet.formIcon();
        // Set last, after every field of the new catalogue is assigned.
        loaded = true;

        // Cached models may belong to the previous catalogue.
        ExoticModelRenderer.clear();
        refreshScreen();
    }

    /**
     * Applies the variants per category and attaches them to the current catalogue.
     */
    public static void updateVariants(ExoticVariantsPacket packet) {
        Map<String, List<Variant>> resolved = new HashMap<>();

        for (ExoticVariantsPacket.Category packetCategory : packet.categories()) {
            // A category id listed twice keeps its last list.
            resolved.put(packetCategory.id(), packetCategory.variants().stream().map(Variant::new).toList());
        }

        // Stored before attaching, so a later update() attaches the same data. Categories absent
        // from this packet end up with no variants.
        variants = Map.copyOf(resolved);
        attachVariants(categories);

        // A variant changes which model falls in a slot, and with it the fit scale.
        ExoticModelRenderer.clear();
        refreshScreen();
    }

    /** Applies the unlock text per skin. */
    public static void updateUnlockText(ExoticUnlockTextPacket packet) {
        Map<String, List<String>> resolved = new HashMap<>();
        for (ExoticUnlockTextPacket.Skin skin : packet.skins()) {
            // Same key as skinId: an empty variant id stands for the tab alone. A later skin with
            // the same key replaces an earlier one.
            String id = skin.variantId().isEmpty() ? skin.categoryId() : skin.categoryId() + "-" + skin.variantId();
            resolved.put(id.toLowerCase(Locale.ROOT), List.copyOf(skin.lines()));
        }
        unlockText = Map.copyOf(resolved);

        refreshScreen();
    }

    /**
     * Applies which categories are hidden and sets the glyphs for the hidden icon and pill.
     */
    public static void updateHidden(ExoticHiddenPacket packet) {
        hidden = Set.copyOf(packet.categoryIds());
        MenuGlyphs.set(HIDDEN_ICON, packet.icon());
        MenuGlyphs.set("pill:hidden", packet.tag());

        refreshScreen();
    }

    /**
     * The unlock text for a skin, in the packet's order. Empty if there is none.
     */
    public static List<String> unlockText(Category category, @Nullable Variant variant) {
        // Never null: a skin without text gives an empty list.
        return unlockText.getOrDefault(skinId(category, variant), List.of());
    }

    private static void attachVariants(List<Category> categories) {
        for (Category category : categories) {
            category.variants = variants.getOrDefault(category.id, List.of());
        }
    }

    /**
     * Tells open screens that the catalogue data changed by bumping {@link #version}.
     */
    private static void refreshScreen() {
        // Wraps on overflow, so compare versions for change, not for order.
        version++;
    }

    public static int version() {
        return version;
    }

    /**
     * Returns to the state before any packet, including the hidden glyphs, and drops cached models
     * too.
     */
    public static void clear() {
        categories = List.of();
        variants = Map.of();
        unlockText = Map.of();
        hidden = Set.of();
        MenuGlyphs.set(HIDDEN_ICON, "");
        MenuGlyphs.set("pill:hidden", "");
        tabIcon = class_1799.field_8037;
        shinyIcon = class_1799.field_8037;
        formIcon = class_1799.field_8037;
        loaded = false;
        ExoticModelRenderer.clear();
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static class_1799 tabIcon() {
        return tabIcon;
    }

    public static class_1799 shinyIcon() {
        return shinyIcon;
    }

    public static class_1799 formIcon() {
        return formIcon;
    }

    /**
     * The current snapshot; it is replaced as a whole on every {@link #update}.
     */
    public static List<Category> categories() {
        return categories;
    }

    public static Optional<Category> category(String id) {
        // Linear scan; on duplicate ids the first in packet order wins.
        return categories.stream().filter(category -> category.id.equals(id)).findFirst();
    }

    public static int totalForms() {
        return categories.stream().mapToInt(Category::formCount).sum();
    }
}
