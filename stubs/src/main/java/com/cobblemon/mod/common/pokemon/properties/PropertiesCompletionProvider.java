// Stand-in for Cobblemon's PropertiesCompletionProvider: the property keys the PC search understands (see
// Search) and suggested values for each, taken from the loaded species, the types and yes/no.
package com.cobblemon.mod.common.pokemon.properties;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public final class PropertiesCompletionProvider {
    public static final PropertiesCompletionProvider INSTANCE = new PropertiesCompletionProvider();

    /**
     * Only these six keys are offered here, while Cobblemon's own provider lists the keys of all
     * its property types, which also include gender, nature and many others.
     */
    private static final List<String> KEYS = List.of("species", "type", "form", "aspect", "shiny", "level");

    private PropertiesCompletionProvider() {
    }

    public Collection<String> keys() {
        return KEYS;
    }

    /** Suggests this key's values that start with currentValue (any case); no values for an unknown key. */
    public CompletableFuture<Suggestions> suggestValues(String key, String currentValue, SuggestionsBuilder builder) {
        Set<String> values = new TreeSet<>();
        switch (key) {
            case "species" -> {
                for (Species species : PokemonSpecies.getSpecies()) values.add(species.getResourceIdentifier().method_12832());
            }
            case "type" -> {
                for (ElementalType type : ElementalTypes.all()) values.add(type.getName());
            }
            case "form" -> {
                for (Species species : PokemonSpecies.getSpecies()) {
                    for (FormData form : species.getForms()) values.add(form.getName().toLowerCase(Locale.ROOT));
                }
            }
            case "shiny" -> values.addAll(List.of("yes", "no"));
            default -> {
            }
        }
        String typed = currentValue.toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(value);
        }
        return builder.buildFuture();
    }
}
