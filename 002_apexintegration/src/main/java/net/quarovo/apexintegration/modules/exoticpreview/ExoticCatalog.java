/*
 * Keeps the client's copy of the exotic skin catalogue: categories with their species entries and
 * forms, per-category colourways, unlock text and the hidden category set. Each piece arrives in
 * its own server packet, and its updater builds new collections before assigning the static field.
 * `update` resolves each entry's species, skips entries that fail and categories left empty, then
 * attaches whatever colourways are stored. `updateVariants` reattaches colourways to the current
 * categories, so the two packets can arrive in either order. Every updater bumps `version`, while
 * `clear` resets all state to empty.
 */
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
import net.quarovo.apexintegration.packets.exoticpreview.ExoticCatalogPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticHiddenPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticUnlockTextPacket;
import net.quarovo.apexintegration.packets.exoticpreview.ExoticVariantsPacket;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class ExoticCatalog {

    /**
     * Each of these is replaced by assignment rather than edited in place, and volatile makes a
     * new value visible to other threads.
     */
    private static volatile List<Category> categories = List.of();
    private static volatile Map<String, List<Variant>> variants = Map.of();
    private static volatile Map<String, List<String>> unlockText = Map.of();
    private static volatile Set<String> hidden = Set.of();
    /**
     * Incremented by `refreshScreen` on each update; `clear` does not change it.
     */
    private static volatile int version = 0;
    private static volatile class_1799 tabIcon = class_1799.field_8037;
    private static volatile class_1799 shinyIcon = class_1799.field_8037;
    private static volatile class_1799 formIcon = class_1799.field_8037;
    private static volatile boolean loaded = false;

    /** Glyph key for the hidden-category icon. */
    public static final String HIDDEN_ICON = "exotic-hidden";

    /** Days after release that a category counts as new. */
    private static final int NEW_DAYS = 14;

    // region Data
    public static final class Category {
        public final String id;
        public final String displayName;
        /** Gradient colours; the first is the category's main colour. */
        public final int[] gradient;
        public final class_1799 icon;
        public final boolean seasonal;
        public final boolean limited;
        public final boolean earnable;
        /** Release day as epoch days; 0 when there is none. */
        public final long releaseDay;
        /**
         * Filled by `update` before the category is stored in `categories`; entries whose species
         * could not be found are never added.
         */
        public final List<Entry> entries = new ArrayList<>();
        /** Colourways for this category, in server order. */
        public List<Variant> variants = List.of();

        Category(ExoticCatalogPacket.Category packet) {
            this.id = packet.id();
            this.displayName = packet.displayName();
            // `color()` reads element 0 of this array, so the first colour sent is the category's
            // main colour.
            this.gradient = packet.gradient().stream().mapToInt(Integer::intValue).toArray();
            this.icon = packet.icon();
            this.seasonal = packet.seasonal();
            this.limited = packet.limited();
            this.earnable = packet.earnable();
            this.releaseDay = packet.releaseDay();
        }

        public boolean hasReleaseDate() { return releaseDay != 0L; }

        public LocalDate releaseDate() { return LocalDate.ofEpochDay(releaseDay); }

        /** New for {@link #NEW_DAYS} days after release, counted in UTC. */
        public boolean isNew() {
            // With a release day of 100, UTC day 113 gives 13 < 14, which is new, while day 114
            // gives 14, which is not. A release day after today gives a negative difference and
            // also counts as new.
            return hasReleaseDate()
                    && LocalDate.now(ZoneOffset.UTC).toEpochDay() - releaseDay < NEW_DAYS;
        }

        public int speciesCount() { return entries.size(); }

        /** Whether the server has hidden this category. */
        public boolean hidden() { return hidden.contains(this.id); }

        public int formCount()  { return entries.stream().mapToInt(e -> e.forms.size()).sum(); }

        public int color() { return gradient[0]; }

        public int colorAt(float t) { return ExoticUi.colorAt(gradient, t); }

        /** The pill label this category wears, or empty for none. */
        public String pill() {
            // Only one pill is shown, chosen in the order seasonal, then limited, then earnable.
            if (seasonal) {
                return "seasonal";
            }
            if (limited) {
                return "limited";
            }
            return earnable ? "earnable" : "";
        }

        /**
         * The query is not lowercased here, so callers pass it already lowercased to match the
         * lowercased names.
         */
        public boolean matchesSearch(String query) {
            if (query.isEmpty()) return true;
            return displayName.toLowerCase(Locale.ROOT).contains(query)
                    || entries.stream().anyMatch(e -> e.matchesSearch(query));
        }
    }

    /** A colourway within a category. */
    public static final class Variant {
        public final String id;
        public final String displayName;
        public final String aspect;

        /** Main colours. */
        public final int[] gradient;
        /** Accent colours; falls back to {@link #gradient} when none were sent. */
        public final int[] accent;

        public final List<String> unlockSource;

        Variant(ExoticVariantsPacket.Variant packet) {
            this.id = packet.id();
            this.displayName = packet.displayName();
            this.aspect = packet.aspect();
            this.gradient = packet.gradient().stream().mapToInt(Integer::intValue).toArray();
            // When no accent colours were sent, `accent` is the same array object as `gradient`.
            this.accent = packet.accent().isEmpty() ? this.gradient
                    : packet.accent().stream().mapToInt(Integer::intValue).toArray();
            this.unlockSource = List.copyOf(packet.unlockSource());
        }

        /**
         * Unlike `Category.color`, a colourway's colour comes from its accent list, which equals
         * the gradient when no accents were sent.
         */
        public int color() { return this.accent[0]; }
    }

    /** Lowercased skin id for a category, or for one of its colourways. */
    public static String skinId(Category category, @Nullable Variant variant) {
        // For example, category "Frost" with colourway "Blue" gives "frost-blue", and with no
        // colourway just "frost"; `updateUnlockText` builds its keys the same way.
        String id = variant == null ? category.id : category.id + "-" + variant.id;
        return id.toLowerCase(Locale.ROOT);
    }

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

            // The translated name is captured once here, so search keeps the language that was
            // active when the catalogue arrived.
            this.searchName = name().toLowerCase(Locale.ROOT);
        }

        /** The species' translated name. */
        public String name() { return species.getTranslatedName().getString(); }

        /** The category or colourway name followed by the species name. */
        public String fullName(@Nullable Variant variant) {
            String skin = variant == null ? category.displayName : variant.displayName;
            return skin + " " + name();
        }

        public boolean hasAltForm() { return forms.stream().anyMatch(f -> !f.isBase()); }

        public boolean matchesSearch(String query) {
            // Entries match only on the species name, which is lowercased above; an empty query
            // matches every entry.
            return query.isEmpty() || searchName.contains(query);
        }
    }

    /** A form of an entry's species, with the aspects that select it. */
    public static final class Form {
        public final String name;

        public final String label;
        public final Set<String> aspects;
        /** The same set plus the shiny aspect. */
        public final Set<String> shinyAspects;

        /** Aspect sets with a colourway's aspect added, cached per colourway aspect. */
        private final Map<String, Set<String>> variantAspects = new HashMap<>();
        private final Map<String, Set<String>> variantShinyAspects = new HashMap<>();

        Form(String name, String label, List<String> aspects) {
            this.name = name;
            this.label = label;
            // `Set.copyOf` has no defined iteration order, so the order of the incoming aspect
            // list is not kept.
            this.aspects = Set.copyOf(new LinkedHashSet<>(aspects));
            Set<String> shiny = new LinkedHashSet<>(aspects);
            // The shiny set is the form's aspects plus the literal "shiny" aspect.
            shiny.add("shiny");
            this.shinyAspects = Set.copyOf(shiny);
        }

        /**
         * The base form is the one named "normal"; `hasAltForm` is true when any form has another
         * name.
         */
        public boolean isBase() { return name.equals("normal"); }

        /** This form's aspects, optionally shiny and with a colourway's aspect; colourway sets are memoised. */
        public Set<String> aspects(boolean shiny, @Nullable Variant variant) {
            Set<String> base = shiny ? shinyAspects : aspects;
            if (variant == null) {
                return base;
            }

            // Memoised by the colourway's aspect, so a variant whose aspect changes gets a fresh
            // set.
            return (shiny ? variantShinyAspects : variantAspects).computeIfAbsent(variant.aspect, aspect -> {
                Set<String> merged = new LinkedHashSet<>(base);
                merged.add(aspect);
                return Set.copyOf(merged);
            });
        }
    }
    // endregion

    /** Replaces the catalogue; entries whose species is unknown are skipped, as are categories left empty. */
    public static void update(ExoticCatalogPacket packet) {
        List<Category> built = new ArrayList<>();
        for (ExoticCatalogPacket.Category cp : packet.categories()) {
            Category category = new Category(cp);
            for (ExoticCatalogPacket.Entry ep : cp.entries()) {
                // When the id gives no identifier or no species is registered under it, the entry
                // is logged and skipped below.
                class_2960 id = class_2960.method_12829(ep.speciesId());
                Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
                if (species == null) {
                    ServerIntegrationMod.getLogger().warn(
                            "[GGPLAYS] Exotic catalogue references unknown species {} ({})",
                            ep.speciesId(), category.id
                    );
                    continue;
                }

                category.entries.add(new Entry(category, species, ep));
            }
            // A category whose entries were all skipped is left out entirely.
            if (!category.entries.isEmpty()) built.add(category);
        }
        // Colourways from the last `updateVariants` call are attached here, so a colourway packet
        // that arrived first still applies.
        attachVariants(built);

        categories = List.copyOf(built);
        tabIcon = packet.tabIcon();
        shinyIcon = packet.shinyIcon();
        formIcon = packet.formIcon();
        loaded = true;
        // Model renderer state is cleared whenever the catalogue or colourways are replaced.
        ExoticModelRenderer.clear();
        refreshScreen();
    }

    // region Updaters
    /** Replaces the colourways and reattaches them to the loaded categories. */
    public static void updateVariants(ExoticVariantsPacket packet) {
        Map<String, List<Variant>> byCategory = new HashMap<>();
        for (ExoticVariantsPacket.Category category : packet.categories()) {
            // Keys are the category ids exactly as sent, and `attachVariants` looks them up by
            // `Category.id` without changing case.
            byCategory.put(category.id(), category.variants().stream().map(Variant::new).toList());
        }

        variants = Map.copyOf(byCategory);
        // The volatile field is read once into a local, so the loop attaches to one consistent
        // list even if `update` replaces it meanwhile.
        List<Category> current = categories;
        attachVariants(current);
        ExoticModelRenderer.clear();
        refreshScreen();
    }

    public static void updateUnlockText(ExoticUnlockTextPacket packet) {
        Map<String, List<String>> built = new HashMap<>();
        for (ExoticUnlockTextPacket.Skin skin : packet.skins()) {
            // The key uses the same category-hyphen-variant form as `skinId`, and both sides
            // lowercase it, so lookups line up.
            String key = skin.variantId().isEmpty()
                    ? skin.categoryId() : skin.categoryId() + "-" + skin.variantId();
            built.put(key.toLowerCase(Locale.ROOT), List.copyOf(skin.lines()));
        }

        unlockText = Map.copyOf(built);
        refreshScreen();
    }

    /** Replaces the hidden categories and registers their icon and pill glyphs. */
    public static void updateHidden(ExoticHiddenPacket packet) {
        hidden = Set.copyOf(packet.categoryIds());
        // The icon and tag glyphs are stored under fixed keys that `clear` later resets to empty
        // strings.
        MenuGlyphs.set(HIDDEN_ICON, packet.icon());
        MenuGlyphs.set("pill:hidden", packet.tag());
        refreshScreen();
    }

    /** The unlock lines for one skin, or empty when none were sent. */
    public static List<String> unlockText(Category category, @Nullable Variant variant) {
        return unlockText.getOrDefault(skinId(category, variant), List.of());
    }

    private static void attachVariants(List<Category> categories) {
        for (Category category : categories) {
            // This assigns to the existing Category objects in place, so holders of the current
            // list see the new colourways.
            category.variants = variants.getOrDefault(category.id, List.of());
        }
    }

    private static void refreshScreen() {
        version++;
    }
    // endregion

    public static int version() { return version; }

    /**
     * Resets categories, colourways, unlock text, hidden ids, glyphs and icons to their empty
     * starting values and marks the catalogue unloaded; unlike the updaters, it does not call
     * `refreshScreen`.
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

    public static boolean isLoaded() { return loaded; }

    public static class_1799 tabIcon() { return tabIcon; }
    public static class_1799 shinyIcon() { return shinyIcon; }
    public static class_1799 formIcon() { return formIcon; }

    public static List<Category> categories() { return categories; }

    public static Optional<Category> category(String id) {
        // Linear scan with an exact, case-sensitive id match; an unknown id gives an empty
        // Optional.
        return categories.stream().filter(c -> c.id.equals(id)).findFirst();
    }

    public static int totalForms() {
        // Adds every category's form count, so a species with three forms in two categories counts
        // six.
        return categories.stream().mapToInt(Category::formCount).sum();
    }

}
