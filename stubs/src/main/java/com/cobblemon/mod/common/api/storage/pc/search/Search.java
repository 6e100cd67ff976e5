// Stand-in for Cobblemon's PC search: a query of whitespace-separated terms that a Pokémon passes when it matches
// every term. A term starting with "!" must not match. Terms:
//   a species (its id, path or name without spaces: "bulbasaur", "cobblemon:bulbasaur"),
//   "shiny", "legendary", "mythical", "ultrabeast" (species label), "holding", "fainted",
//   species=ID, type=TYPE, form=NAME, aspect=NAME, shiny=yes|no, level=N or level=MIN-MAX.
// The stand-in's Pokémon hold no item and no HP, so "holding" and "fainted" never match. An unknown term matches
// nothing. The empty query (DEFAULT) passes every Pokémon.
package com.cobblemon.mod.common.api.storage.pc.search;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class Search {
    public static final Companion Companion = new Companion();

    private static final Search DEFAULT = new Search(List.of());

    private final List<Predicate<Pokemon>> terms;

    private Search(List<Predicate<Pokemon>> terms) {
        this.terms = List.copyOf(terms);
    }

    public boolean passes(Pokemon pokemon) {
        for (Predicate<Pokemon> term : terms) {
            if (!term.test(pokemon)) return false;
        }
        return true;
    }

    private static Predicate<Pokemon> term(String text) {
        boolean negated = text.startsWith("!");
        String term = (negated ? text.substring(1) : text).toLowerCase(Locale.ROOT);
        Predicate<Pokemon> test = parse(term);
        return negated ? test.negate() : test;
    }

    private static Predicate<Pokemon> parse(String term) {
        int eq = term.indexOf('=');
        if (eq > 0) {
            String key = term.substring(0, eq);
            String value = term.substring(eq + 1);
            return switch (key) {
                case "species" -> p -> speciesMatches(p.getSpecies(), value);
                case "type" -> p -> {
                    for (ElementalType type : p.getForm().getTypes()) {
                        if (type.getName().equals(value)) return true;
                    }
                    return false;
                };
                case "form" -> p -> p.getForm().getName().equalsIgnoreCase(value);
                case "aspect" -> p -> p.getAspects().contains(value);
                case "shiny" -> p -> p.getShiny() == (value.equals("yes") || value.equals("true"));
                case "level" -> level(value);
                default -> p -> false;
            };
        }
        return switch (term) {
            case "shiny" -> Pokemon::getShiny;
            case "legendary", "mythical", "ultrabeast" -> p -> p.getSpecies().getLabels().stream()
                    .anyMatch(label -> label.replace("_", "").equalsIgnoreCase(term));
            case "holding", "fainted" -> p -> false;
            default -> p -> speciesMatches(p.getSpecies(), term);
        };
    }

    private static boolean speciesMatches(Species species, String value) {
        return species.getResourceIdentifier().toString().equals(value)
                || species.getResourceIdentifier().method_12832().equals(value)
                || species.showdownId().equals(value);
    }

    private static Predicate<Pokemon> level(String value) {
        try {
            int dash = value.indexOf('-');
            int min = Integer.parseInt(dash < 0 ? value : value.substring(0, dash));
            int max = dash < 0 ? min : Integer.parseInt(value.substring(dash + 1));
            return p -> p.getLevel() >= min && p.getLevel() <= max;
        } catch (NumberFormatException e) {
            return p -> false;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Search getDEFAULT() {
            return DEFAULT;
        }

        public Search of(String query) {
            List<Predicate<Pokemon>> terms = new ArrayList<>();
            for (String word : query.trim().split("\\s+")) {
                if (!word.isEmpty() && !word.equals("!")) terms.add(term(word));
            }
            return new Search(terms);
        }
    }
}
