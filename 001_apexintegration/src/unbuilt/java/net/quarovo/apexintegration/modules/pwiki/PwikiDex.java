/*
 * Client-side index of species for the pwiki screens. It holds a dex-ordered list with positions
 * and lowercased names, built lazily, plus server-sent label sets, generation and dex-number
 * formatting, search and autocomplete, type matchups and exotic skin lookup. The list, positions
 * and names are built together by all() and dropped together by clear(), so methods that read
 * positions or names call all() first. Labels are replaced as a whole and stay empty until the
 * server sends them.
 */
package net.quarovo.apexintegration.modules.pwiki;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.ai.strongBattleAI.AIUtility;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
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

@Environment(EnvType.CLIENT)
public final class PwikiDex {
    /**
     * A skin for a species form: an exotic category, optionally with a colour [variant]. {@code key}
     * is the category id alone when there is no variant.
     */
    public record Skin(ExoticCatalog.Category category, @Nullable ExoticCatalog.Variant variant, ExoticCatalog.Form form) {
        /**
         * For example, category "x" with variant "y" gives "x:y".
         */
        public String key() {
            return variant == null ? category.id : category.id + ":" + variant.id;
        }

        /** The variant id, or empty when there is none. */
        public String variantId() {
            return variant == null ? "" : variant.id;
        }

        public String name() {
            return variant == null ? category.displayName : variant.displayName + " " + category.displayName;
        }

        public Set<String> aspects(boolean shiny) {
            return form.aspects(shiny, variant);
        }

        /** Whether the skin has no variant. */
        public boolean shinyArt() {
            return variant == null;
        }

        @Nullable
        public ExoticCatalog.Variant variant() { return variant; }
    }

    /** A matchup cell: an attacking type and its damage multiplier. */
    public record Matchup(ElementalType type, double multiplier) {}

    /**
     * First national dex number of each generation, with index 0 for generation 1; gen, genStart
     * and ROMAN all index by gen - 1.
     */
    private static final int[] GEN_STARTS = {1, 152, 252, 387, 494, 650, 722, 810, 906};
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};

    private static List<Species> ordered;
    private static Map<Species, Integer> positions;
    private static Map<Species, String> names;

    /** label code to species ids, sent by the server; empty until then. */
    private static Map<String, Set<String>> labels = Map.of();

    private PwikiDex() {}

    public static List<Species> all() {
        // Built once and cached until clear(); positions and names are filled in the same pass.
        if (ordered != null) return ordered;
        List<Species> species = new ArrayList<>(PokemonSpecies.getImplemented());
        // Sorted by national dex number, with ties broken by resource identifier text, so equal
        // numbers always come out in the same order.
        species.sort(Comparator.comparingInt(Species::getNationalPokedexNumber)
                .thenComparing(s -> s.getResourceIdentifier().toString()));
        ordered = List.copyOf(species);
        positions = new HashMap<>();
        names = new HashMap<>();
        for (int i = 0; i < species.size(); i++) {
            positions.put(species.get(i), i);
            // Lowercased translated names, used for search.
            names.put(species.get(i), species.get(i).getTranslatedName().getString().toLowerCase(Locale.ROOT));
        }
        return ordered;
    }

    /**
     * Each id list is copied into an immutable set, and the whole map is replaced at once.
     */
    public static void labels(Map<String, List<String>> bound) {
        Map<String, Set<String>> resolved = new HashMap<>();
        bound.forEach((label, ids) -> resolved.put(label, Set.copyOf(ids)));
        labels = Map.copyOf(resolved);
    }

    /** False until the server has sent labels. */
    public static boolean labelsLoaded() {
        // An empty map from the server also reads as not loaded.
        return !labels.isEmpty();
    }

    public static boolean labelled(Species species, String label) {
        // An unknown label yields an empty set, so the answer is false.
        return labels.getOrDefault(label, Set.of()).contains(species.getResourceIdentifier().toString());
    }

    @Nullable
    public static Species byId(String speciesId) {
        class_2960 id = class_2960.method_12829(speciesId);
        // A null parse result short-circuits to null without a registry lookup.
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }

    @Nullable
    public static Species step(Species species, int delta) {
        // position builds the list if needed, so ordered is non-null below; a species not in the
        // list, or a step past either end, gives null.
        Integer at = position(species);
        if (at == null) return null;
        int next = at + delta;
        return next >= 0 && next < ordered.size() ? ordered.get(next) : null;
    }

    @Nullable
    public static Integer position(Species species) {
        all();
        return positions.get(species);
    }

    public static int gen(int dex) {
        // Scans from the last generation down: dex 151 fails every check down to 152 and falls
        // through to generation 1, while 152 returns generation 2.
        for (int gen = GEN_STARTS.length; gen > 1; gen--) {
            if (dex >= GEN_STARTS[gen - 1]) return gen;
        }
        return dex >= 1 ? 1 : GEN_STARTS.length;
    }

    public static int genStart(int gen) {
        // The generation is clamped to 1..GEN_STARTS.length, so genStart(0) returns the first
        // entry and genStart(12) the last.
        return GEN_STARTS[Math.max(1, Math.min(GEN_STARTS.length, gen)) - 1];
    }

    public static String roman(int gen) {
        return ROMAN[Math.max(1, Math.min(ROMAN.length, gen)) - 1];
    }

    public static String dex(Species species) {
        // Zero-padded to three digits: 25 gives "#025", while 1000 gives "#1000".
        return String.format(Locale.ROOT, "#%03d", species.getNationalPokedexNumber());
    }

    public static List<FormData> forms(Species species) {
        List<FormData> out = new ArrayList<>();
        // The standard form comes first; other forms follow, skipping nulls and any form named
        // Normal in any case.
        out.add(species.getStandardForm());
        for (FormData form : species.getForms()) {
            if (form != null && !form.getName().equalsIgnoreCase("Normal")) out.add(form);
        }
        return out;
    }

    public static FormData form(Species species, String name) {
        for (FormData form : forms(species)) {
            if (form.getName().equalsIgnoreCase(name)) return form;
        }
        // An unmatched name falls back to the standard form.
        return species.getStandardForm();
    }

    public static boolean isMega(FormData form) {
        // Case-insensitive substring test on the name or any aspect.
        String name = form.getName().toLowerCase(Locale.ROOT);
        if (name.contains("mega")) return true;
        for (String aspect : form.getAspects()) {
            if (aspect.toLowerCase(Locale.ROOT).contains("mega")) return true;
        }
        return false;
    }

    /**
     * Matches a search on name, dex number, or an alternate-form name.
     *
     * <p>The form match is a substring, so one phrase can match several forms.
     */
    public static boolean matches(Species species, String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        // A blank query matches every species.
        if (needle.isEmpty()) return true;
        all();
        // Strip '#' before the digits test, else "#25" is rejected and a real dex match is lost.
        String digits = needle.startsWith("#") ? needle.substring(1) : needle;
        if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)
                && String.valueOf(species.getNationalPokedexNumber()).startsWith(stripZeros(digits))) return true;
        // The raw query goes to matchedForm, which trims it and handles dashes itself.
        return names.getOrDefault(species, "").contains(needle) || matchedForm(species, query) != null;
    }

    /** A non-standard form whose name contains [query], treating '-' as ' ' so "mega x" reaches Mega-X. */
    @Nullable
    public static FormData matchedForm(Species species, String query) {
        String needle = query.trim().toLowerCase(Locale.ROOT).replace('-', ' ');
        if (needle.isEmpty()) return null;
        for (FormData form : forms(species)) {
            // The standard form is skipped, so only alternate forms count as form matches.
            if (form == species.getStandardForm()) continue;
            if (form.getName().toLowerCase(Locale.ROOT).replace('-', ' ').contains(needle)) return form;
        }
        return null;
    }

    private static String stripZeros(String digits) {
        // All-zero input such as "000" becomes "0" rather than empty.
        String stripped = digits.replaceFirst("^0+", "");
        return stripped.isEmpty() ? "0" : stripped;
    }

    /** Concrete matches for an autocomplete list, stopping at [max]. */
    public static List<Species> suggest(String query, int max) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<Species> out = new ArrayList<>();
        if (needle.isEmpty()) return out;
        for (Species species : all()) {
            // Name matches come first, in dex order; the size check runs before each test, so max
            // 0 yields an empty list.
            if (out.size() >= max) return out;
            if (names.get(species).contains(needle)) out.add(species);
        }
        String digits = needle.startsWith("#") ? needle.substring(1) : needle;
        if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit)) {
            for (Species species : ordered) {
                if (out.size() >= max) break;
                // An exact dex-number match is then appended unless the name pass already added
                // it.
                if (String.valueOf(species.getNationalPokedexNumber()).equals(stripZeros(digits))
                        && !out.contains(species)) out.add(species);
            }
        }
        return out;
    }

    /** A random implemented species. */
    public static Species random() {
        List<Species> list = all();
        // nextInt throws IllegalArgumentException if no species are implemented.
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    /** Attacking multipliers from each type against this form: only the cells off 1.0 are returned. */
    public static List<Matchup> matchups(FormData form) {
        List<Matchup> out = new ArrayList<>();
        for (ElementalType attacker : ElementalTypes.all()) {
            // Multipliers against both defending types are multiplied together, so 2.0 against one
            // and 0.5 against the other gives 1.0, which is left out.
            double multiplier = AIUtility.INSTANCE.getDamageMultiplier(attacker, form.getPrimaryType());
            if (form.getSecondaryType() != null) {
                multiplier *= AIUtility.INSTANCE.getDamageMultiplier(attacker, form.getSecondaryType());
            }
            if (multiplier != 1.0) out.add(new Matchup(attacker, multiplier));
        }
        return out;
    }

    /** Every skin for this species+form, newest category first. */
    public static List<Skin> skins(Species species, FormData form) {
        List<ExoticCatalog.Category> categories = new ArrayList<>(ExoticCatalog.categories());
        // Dated categories sort by descending releaseDay through the negated key; undated ones get
        // Long.MAX_VALUE and go last, keeping catalog order among ties.
        categories.sort(Comparator.comparingLong((ExoticCatalog.Category c) -> c.hasReleaseDate() ? -c.releaseDay : Long.MAX_VALUE));

        String formName = form.getName().toLowerCase(Locale.ROOT);
        List<Skin> out = new ArrayList<>();
        for (ExoticCatalog.Category category : categories) {
            for (ExoticCatalog.Entry entry : category.entries) {
                if (entry.species != species) continue;
                for (ExoticCatalog.Form exotic : entry.forms) {
                    // Exotic form names are compared exactly with the lowercased form name.
                    if (!exotic.name.equals(formName)) continue;
                    // A category without variants gives one skin; otherwise it gives one skin per
                    // variant.
                    if (category.variants.isEmpty()) {
                        out.add(new Skin(category, null, exotic));
                    } else {
                        for (ExoticCatalog.Variant variant : category.variants) out.add(new Skin(category, variant, exotic));
                    }
                }
            }
        }
        return out;
    }

    static void clear() {
        // Nulling all three makes the next all() rebuild them together.
        ordered = null;
        positions = null;
        names = null;
    }
}
