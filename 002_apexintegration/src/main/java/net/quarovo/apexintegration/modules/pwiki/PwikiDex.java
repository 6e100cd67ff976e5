package net.quarovo.apexintegration.modules.pwiki;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.drop.ItemDropEntry;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.ai.strongBattleAI.AIUtility;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;

import org.jetbrains.annotations.Nullable;

/**
 * National dex order - the shared currency. Index, < / >, random and search
 * suggestions all walk this one list.
 *
 * <p>Also holds the server-sent labels and opening forms, form lookup, search,
 * type matchups, exotic skins and the drop-item index.
 */
@Environment(EnvType.CLIENT)
public final class PwikiDex {
    /** One exotic skin of a species form: a catalog category, optionally one of its variants. */
    public record Skin(
            ExoticCatalog.Category category,
            @Nullable ExoticCatalog.Variant variant,
            ExoticCatalog.Form form
    ) {
        /** The category id, plus the variant id when there is a variant. */
        public String key() {
            return variant == null ? category.id : category.id + ":" + variant.id;
        }

        public String variantId() {
            return variant == null ? "" : variant.id;
        }

        /** What the button says: the variant name, if any, before the category name. */
        public String name() {
            return variant == null
                    ? category.displayName
                    : variant.displayName + " " + category.displayName;
        }

        public Set<String> aspects(boolean shiny) {
            return form.aspects(shiny, variant);
        }

        /** Whether the art shows a shiny half - only variant-less skins do. */
        public boolean shinyArt() { return variant == null; }

        @Nullable
        public ExoticCatalog.Variant variant() {
            return variant;
        }
    }

    public record Matchup(ElementalType type, double multiplier) {}

    /** First national dex number of each generation, gen 1 to 9 in order. */
    private static final int[] GEN_STARTS = {1, 152, 252, 387, 494, 650, 722, 810, 906};
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};

    /**
     * Label prefix naming the form a species opens on: the rest of the label is the
     * form name, the label's ids are the species it applies to.
     */
    private static final String OPENING_PREFIX = "pwiki:opening:";

    /**
     * These three maps are built together by all(). They are null before the first call and after
     * clear(), so read positions and names only after all().
     */
    private static List<Species> ordered;
    private static Map<Species, Integer> positions;
    private static Map<Species, String> names;
    /** Item ids that some species form lists as an {@link ItemDropEntry}. Built lazily and
     *  reset with the order, because it reads the same species registry. */
    private static Set<class_2960> dropped;
    /**
     * Empty until the server's labels packet arrives; labelsLoaded treats empty as not loaded.
     */
    private static Map<String, Set<String>> labels = Map.of();
    private static Map<String, String> openings = Map.of();

    private PwikiDex() {}

    /** Every implemented species in national dex order, ties by id. */
    public static List<Species> all() {
        if (ordered != null) return ordered;
        List<Species> list = new ArrayList<>(PokemonSpecies.getImplemented());
        list.sort(Comparator.comparingInt(Species::getNationalPokedexNumber)
                .thenComparing(s -> s.getResourceIdentifier().toString()));
        // The copy is immutable, so callers cannot reorder the shared list.
        ordered = List.copyOf(list);
        positions = new HashMap<>();
        names = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            positions.put(list.get(i), i);
            // Names are lowercased for search and fixed in the language active when the list is
            // built.
            names.put(list.get(i), list.get(i).getTranslatedName().getString().toLowerCase(Locale.ROOT));
        }
        return ordered;
    }

    /** Installed from the server's packet - labels → species ids; opening labels become opening forms. */
    public static void labels(Map<String, List<String>> byLabel) {
        Map<String, Set<String>> ln = new HashMap<>();
        Map<String, String> op = new HashMap<>();
        byLabel.forEach((label, ids) -> {
            if (label.startsWith(OPENING_PREFIX)) {
                String formName = label.substring(OPENING_PREFIX.length());
                // If a species appears under several opening labels, the form put last wins.
                ids.forEach(id -> op.put(id, formName));
            } else {
                // Set.copyOf drops duplicate ids and throws on a null id.
                ln.put(label, Set.copyOf(ids));
            }
        });
        labels = Map.copyOf(ln);
        openings = Map.copyOf(op);
    }

    public static boolean labelsLoaded() {
        return !labels.isEmpty();
    }

    public static boolean labelled(Species species, String label) {
        return labels.getOrDefault(label, Set.of()).contains(species.getResourceIdentifier().toString());
    }

    @Nullable
    public static Species byId(String resourceId) {
        class_2960 rl = class_2960.method_12829(resourceId);
        return rl == null ? null : PokemonSpecies.getByIdentifier(rl);
    }

    /** The species {@code by} positions over, or null past either end. */
    @Nullable
    public static Species step(Species from, int by) {
        // position calls all(), so ordered is non-null below. A species outside the implemented
        // list gives null.
        Integer i = position(from);
        if (i == null) return null;
        int j = i + by;
        return j >= 0 && j < ordered.size() ? ordered.get(j) : null;
    }

    @Nullable
    public static Integer position(Species species) {
        all();
        return positions.get(species);
    }

    /** Generation of a national dex number - 25 -> 1, 152 -> 2, 1025 -> 9; below 1 gives 9. */
    public static int gen(int dex) {
        // Generations are tried from 9 down to 2: 500 is at least 494, so it gives 5.
        for (int i = GEN_STARTS.length; i > 1; i--) {
            if (dex >= GEN_STARTS[i - 1]) return i;
        }
        // Only numbers below 1 reach the else branch, so 0 and negative numbers give 9.
        return dex >= 1 ? 1 : 9;
    }

    /** The lowest national dex number of a generation (1 for gen 1), gen clamped to 1..9. */
    public static int genStart(int gen) {
        // The gen is clamped first, so genStart(12) gives 906 and genStart(0) gives 1.
        return GEN_STARTS[Math.max(1, Math.min(9, gen)) - 1];
    }

    /** "V" - the roman numeral of a generation, clamped to 1..9. */
    public static String roman(int gen) {
        return ROMAN[Math.max(1, Math.min(9, gen)) - 1];
    }

    /** "#049" - at least three digits. */
    public static String dex(Species species) {
        // %03d pads to three digits but never truncates, so 1025 gives "#1025".
        return String.format(Locale.ROOT, "#%03d", species.getNationalPokedexNumber());
    }

    /** Standard form first, then every other non-null form not named "Normal", in definition order. */
    public static List<FormData> forms(Species species) {
        List<FormData> out = new ArrayList<>();
        out.add(species.getStandardForm());
        for (FormData f : species.getForms()) {
            if (f != null && !f.getName().equalsIgnoreCase("Normal")) out.add(f);
        }
        return out;
    }

    public static FormData form(Species species, String name) {
        for (FormData f : forms(species)) {
            if (f.getName().equalsIgnoreCase(name)) return f;
        }
        // An unknown name never gives null; it gives the opening form.
        return opening(species); // an unknown form name degrades to the opening form
    }

    /** The form to open a species on when nothing more specific was asked:
     *  its {@code pwiki:opening:} tag target where one exists, else the standard form. */
    public static FormData opening(Species species) {
        String target = openings.get(species.getResourceIdentifier().toString());
        if (target != null) {
            // Only forms that are actually defined count, and a target that matches none falls
            // back to the standard form.
            for (FormData f : species.getForms()) {
                if (f != null && f.getName().equalsIgnoreCase(target)) return f;
            }
        }
        return species.getStandardForm();
    }

    public static boolean isMega(FormData form) {
        if (form.getName().toLowerCase(Locale.ROOT).contains("mega")) return true;
        for (String a : form.getAspects()) {
            if (a.toLowerCase(Locale.ROOT).contains("mega")) return true;
        }
        return false;
    }

    /** Search match: dex-number prefix, name substring, or a form name match
     *  (see {@link #matchedForm}). Empty matches all. */
    public static boolean matches(Species species, String rawQuery) {
        String q = rawQuery.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return true;
        all();
        // "#25", "25" and "025" all read as the number 25.
        String digits = q.startsWith("#") ? q.substring(1) : q;
        if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)
                && String.valueOf(species.getNationalPokedexNumber()).startsWith(stripZeros(digits))) {
            return true;
        }
        // matchedForm gets the raw query because it applies its own hyphen handling.
        return names.getOrDefault(species, "").contains(q) || matchedForm(species, rawQuery) != null;
    }

    /** The first non-standard form whose name contains the query (hyphens read as spaces),
     *  or null. */
    @Nullable
    public static FormData matchedForm(Species species, String rawQuery) {
        // Hyphens become spaces in both the query and the form name, so either spelling matches.
        String q = rawQuery.trim().toLowerCase(Locale.ROOT).replace('-', ' ');
        if (q.isEmpty()) return null;
        for (FormData f : forms(species)) {
            if (f == species.getStandardForm()) continue;
            if (f.getName().toLowerCase(Locale.ROOT).replace('-', ' ').contains(q)) return f;
        }
        return null;
    }

    private static String stripZeros(String digits) {
        // "007" gives "7", and an all-zero "000" gives "0" rather than an empty string.
        String s = digits.replaceFirst("^0+", "");
        return s.isEmpty() ? "0" : s;
    }

    /** Autocomplete candidates, order-preserving and capped. Empty query suggests nothing. */
    public static List<Species> suggest(String rawQuery, int max) {
        String q = rawQuery.trim().toLowerCase(Locale.ROOT);
        List<Species> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        for (Species s : all()) {
            // Name matches fill the list first in dex order. The cap is checked before each add,
            // so a full list returns early.
            if (out.size() >= max) return out;
            if (names.get(s).contains(q)) out.add(s);
        }
        String digits = q.startsWith("#") ? q.substring(1) : q;
        if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
            for (Species s : ordered) {
                if (out.size() >= max) break;
                // The number match here is exact, not a prefix: "#25" adds only dex 25, and only
                // if the name loop didn't already add it and room is left.
                if (String.valueOf(s.getNationalPokedexNumber()).equals(stripZeros(digits))
                        && !out.contains(s)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    public static Species random() {
        List<Species> all = all();
        // An empty species list makes nextInt throw IllegalArgumentException.
        return all.get(ThreadLocalRandom.current().nextInt(all.size()));
    }

    /**
     * The damage multiplier of every attacking type against this form's types,
     * from Cobblemon's AI utility. Only the non-neutral entries.
     */
    public static List<Matchup> matchups(FormData form) {
        List<Matchup> out = new ArrayList<>();
        for (ElementalType attacker : ElementalTypes.all()) {
            // The two type multipliers are multiplied: 2.0 × 2.0 gives 4.0, while 2.0 × 0.5 gives
            // 1.0, which counts as neutral and is dropped.
            double m = AIUtility.INSTANCE.getDamageMultiplier(attacker, form.getPrimaryType());
            if (form.getSecondaryType() != null) {
                m *= AIUtility.INSTANCE.getDamageMultiplier(attacker, form.getSecondaryType());
            }
            if (m != 1.0) out.add(new Matchup(attacker, m));
        }
        return out;
    }

    /**
     * Every exotic skin of a species form, newest release first and undated
     * categories last; a category with variants gives one skin per variant.
     */
    public static List<Skin> skins(Species species, FormData form) {
        List<ExoticCatalog.Category> shelf = new ArrayList<>(ExoticCatalog.categories());
        // A negated release day puts newer dates first. Undated categories get Long.MAX_VALUE and
        // go last, and the stable sort keeps catalog order among ties.
        shelf.sort(Comparator.comparingLong(c -> c.hasReleaseDate() ? -c.releaseDay : Long.MAX_VALUE));
        String formName = form.getName().toLowerCase(Locale.ROOT);
        List<Skin> out = new ArrayList<>();
        for (ExoticCatalog.Category cat : shelf) {
            for (ExoticCatalog.Entry entry : cat.entries) {
                // Species are compared by identity, so the catalog entry must hold the same
                // registry instance.
                if (entry.species != species) continue;
                for (ExoticCatalog.Form f : entry.forms) {
                    // The form name is lowercased before comparing but the catalog's form name is
                    // not, so only a lowercase catalog name can match.
                    if (!f.name.equals(formName)) continue;
                    if (cat.variants.isEmpty()) {
                        out.add(new Skin(cat, null, f));
                    } else {
                        for (ExoticCatalog.Variant v : cat.variants) out.add(new Skin(cat, v, f));
                    }
                }
            }
        }
        return out;
    }

    /** True when {@code item} appears as an item drop on any species' form. */
    public static boolean dropped(class_2960 item) {
        if (dropped == null) {
            Set<class_2960> set = new HashSet<>();
            for (Species species : all()) {
                for (FormData f : forms(species)) {
                    for (DropEntry e : f.getDrops().getEntries()) {
                        if (e instanceof ItemDropEntry d) set.add(d.getItem());
                    }
                }
            }
            // An empty scan, for example with the registry not yet loaded, is not cached, so the
            // next call scans again.
            if (set.isEmpty()) return false; // nothing found - don't cache an empty index
            dropped = set;
        }
        return dropped.contains(item);
    }

    /** Drop the order and the drop-item index; both are rebuilt from the species registry. */
    static void clear() {
        // Labels and openings are not cleared here; reset clears them separately with an empty
        // label map.
        ordered = null;
        positions = null;
        names = null;
        dropped = null;
    }

}
