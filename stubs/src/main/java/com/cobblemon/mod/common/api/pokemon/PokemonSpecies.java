// Stand-in for Cobblemon's PokemonSpecies registry. Species data is the host's: the stand-in ships none and reads
// it from JSON files, one species per file, in the folder named by -Dcobblemon.species (default
// run/cobblemon/species). With no files the registry is empty and every lookup gives null. Files are read on the
// first lookup; reload() reads them again. A bad file stops the load with an error naming the file.
//
// File shape (only "name", "nationalPokedexNumber" and "primaryType" are required):
// {
//   "id": "cobblemon:bulbasaur",            default "cobblemon:" + the file name without .json
//   "name": "Bulbasaur",
//   "nationalPokedexNumber": 1,
//   "implemented": true,                    default true; only implemented species are listed by getImplemented()
//   "labels": ["gen1"],
//   "primaryType": "grass", "secondaryType": "poison",
//   "baseStats": {"hp": 45, "attack": 49, "defence": 49, "special_attack": 65, "special_defence": 65, "speed": 45},
//   "maleRatio": 0.875,                     default 0.5; -1 for genderless
//   "height": 7, "weight": 69,              tenths of a metre / kilogram; default 0
//   "baseScale": 1.0,                       default 1
//   "experienceGroup": "medium_slow",       default "" (none)
//   "eggGroups": ["monster", "grass"],
//   "abilities": ["overgrow", "h:chlorophyll"],          "h:" marks a hidden ability
//   "moves": ["1:tackle", "egg:petaldance", "tm:toxic"],  level:move, egg:move, tm:move; names not in Moves are skipped
//   "pokedex": ["cobblemon.species.bulbasaur.desc"],
//   "drops": {"entries": [{"item": "minecraft:wheat_seeds", "quantity": 1, "quantityRange": "1-2", "percentage": 50}]},
//   "riding": {"seats": ["seat_1"], "behaviours": {"land": {"stats": {"speed": "1-3", "jump": 2}}}},
//   "forms": [{"name": "Alolan", "aspects": ["alolan"], "primaryType": "ice"}]
// }
// The top level is the standard form, named "Normal". Each entry of "forms" is another form: it has its own
// "name" and "aspects" and may set any of the form fields above (types, baseStats, maleRatio, height, weight,
// baseScale, experienceGroup, eggGroups, abilities, moves, pokedex, drops, riding); what it leaves out it takes from
// the top level.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.abilities.CommonAbility;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.drop.ItemDropEntry;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.riding.RidingProperties;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings;
import com.cobblemon.mod.common.api.riding.stats.RidingStat;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.ranges.IntRange;

import net.minecraft.class_2960;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private static Map<class_2960, Species> species;

    private PokemonSpecies() {
    }

    public static Path folder() {
        return Path.of(System.getProperty("cobblemon.species", "run/cobblemon/species"));
    }

    /** The species with this id, or null. */
    public static Species getByIdentifier(class_2960 identifier) {
        return identifier == null ? null : loaded().get(identifier);
    }

    /** Every species, in file-name order. */
    public static Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(loaded().values());
    }

    public static Collection<Species> getImplemented() {
        return loaded().values().stream().filter(Species::getImplemented).toList();
    }

    /** Reads the species files again. */
    public static synchronized void reload() {
        Map<class_2960, Species> read = new LinkedHashMap<>();
        for (Path file : Moves.jsonFiles(folder(), "species")) {
            Species one = read(file);
            read.put(one.getResourceIdentifier(), one);
        }
        species = read;
    }

    private static synchronized Map<class_2960, Species> loaded() {
        if (species == null) reload();
        return species;
    }

    private static Species read(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            String fileName = file.getFileName().toString();
            class_2960 id = class_2960.method_60654(json.has("id") ? json.get("id").getAsString()
                    : "cobblemon:" + fileName.substring(0, fileName.length() - 5));
            FormData standard = form("Normal", List.of(), json, new JsonObject());
            List<FormData> forms = new ArrayList<>();
            if (json.has("forms")) {
                for (JsonElement element : json.getAsJsonArray("forms")) {
                    JsonObject form = element.getAsJsonObject();
                    forms.add(form(form.get("name").getAsString(), strings(form, "aspects"), json, form));
                }
            }
            return new Species(id, json.get("name").getAsString(), json.get("nationalPokedexNumber").getAsInt(),
                    !json.has("implemented") || json.get("implemented").getAsBoolean(),
                    new LinkedHashSet<>(strings(json, "labels")), standard, forms);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad Cobblemon species file " + file + ": " + e.getMessage(), e);
        }
    }

    /** A form from the form's own object, falling back to the species object for each field it leaves out. */
    private static FormData form(String name, List<String> aspects, JsonObject species, JsonObject own) {
        JsonObject json = new JsonObject();
        species.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        own.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));

        Map<Stats, Integer> stats = new EnumMap<>(Stats.class);
        if (json.has("baseStats")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("baseStats").entrySet()) {
                Stats stat = Stats.fromKey(e.getKey());
                if (stat == null) throw new IllegalArgumentException("unknown stat " + e.getKey());
                stats.put(stat, e.getValue().getAsInt());
            }
        }
        Set<EggGroup> eggGroups = new LinkedHashSet<>();
        for (String group : strings(json, "eggGroups")) {
            EggGroup found = EggGroup.Companion.fromIdentifier(group);
            if (found == null) throw new IllegalArgumentException("unknown egg group " + group);
            eggGroups.add(found);
        }
        List<PotentialAbility> abilities = new ArrayList<>();
        for (String ability : strings(json, "abilities")) {
            abilities.add(ability.startsWith("h:") ? new HiddenAbility(new AbilityTemplate(ability.substring(2)))
                    : new CommonAbility(new AbilityTemplate(ability)));
        }
        return new FormData(name, aspects, type(json, "primaryType"),
                json.has("secondaryType") ? type(json, "secondaryType") : null, stats,
                number(json, "maleRatio", 0.5F), number(json, "height", 0F), number(json, "weight", 0F),
                number(json, "baseScale", 1F),
                new ExperienceGroup(json.has("experienceGroup") ? json.get("experienceGroup").getAsString() : ""),
                eggGroups, abilities, learnset(strings(json, "moves")), strings(json, "pokedex"), drops(json),
                riding(json));
    }

    private static ElementalType type(JsonObject json, String key) {
        String name = json.get(key).getAsString();
        ElementalType type = ElementalTypes.get(name);
        if (type == null) throw new IllegalArgumentException("unknown type " + name);
        return type;
    }

    private static float number(JsonObject json, String key, float fallback) {
        return json.has(key) ? json.get(key).getAsFloat() : fallback;
    }

    private static List<String> strings(JsonObject json, String key) {
        List<String> out = new ArrayList<>();
        if (json.has(key)) {
            for (JsonElement element : json.getAsJsonArray(key)) out.add(element.getAsString());
        }
        return out;
    }

    private static Learnset learnset(List<String> entries) {
        Learnset learnset = new Learnset();
        for (String entry : entries) {
            int colon = entry.indexOf(':');
            if (colon < 0) continue;
            String kind = entry.substring(0, colon).toLowerCase(Locale.ROOT);
            MoveTemplate move = Moves.getByName(entry.substring(colon + 1));
            if (move == null) continue;
            if (kind.equals("egg")) learnset.getEggMoves().add(move);
            else if (kind.equals("tm")) learnset.getTmMoves().add(move);
            else if (kind.chars().allMatch(Character::isDigit) && !kind.isEmpty()) {
                learnset.getLevelUpMoves().computeIfAbsent(Integer.parseInt(kind), level -> new ArrayList<>()).add(move);
            }
        }
        return learnset;
    }

    private static DropTable drops(JsonObject json) {
        List<DropEntry> entries = new ArrayList<>();
        if (json.has("drops") && json.getAsJsonObject("drops").has("entries")) {
            for (JsonElement element : json.getAsJsonObject("drops").getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                entries.add(new ItemDropEntry(class_2960.method_60654(entry.get("item").getAsString()),
                        entry.has("quantity") ? entry.get("quantity").getAsInt() : 1,
                        entry.has("quantityRange") ? range(entry.get("quantityRange")) : null,
                        number(entry, "percentage", 100F)));
            }
        }
        return new DropTable(entries);
    }

    private static RidingProperties riding(JsonObject json) {
        if (!json.has("riding")) return RidingProperties.NONE;
        JsonObject riding = json.getAsJsonObject("riding");
        Map<RidingStyle, RidingBehaviourSettings> behaviours = null;
        if (riding.has("behaviours")) {
            behaviours = new EnumMap<>(RidingStyle.class);
            for (Map.Entry<String, JsonElement> style : riding.getAsJsonObject("behaviours").entrySet()) {
                Map<RidingStat, IntRange> stats = new EnumMap<>(RidingStat.class);
                JsonObject settings = style.getValue().getAsJsonObject();
                if (settings.has("stats")) {
                    for (Map.Entry<String, JsonElement> stat : settings.getAsJsonObject("stats").entrySet()) {
                        stats.put(RidingStat.valueOf(stat.getKey().toUpperCase(Locale.ROOT)), range(stat.getValue()));
                    }
                }
                behaviours.put(RidingStyle.valueOf(style.getKey().toUpperCase(Locale.ROOT)), new RidingBehaviourSettings(stats));
            }
        }
        return new RidingProperties(strings(riding, "seats"), behaviours);
    }

    /** "1-3" or a single number. */
    private static IntRange range(JsonElement element) {
        String text = element.getAsString().trim();
        int dash = text.indexOf('-', 1);
        int first = Integer.parseInt(dash < 0 ? text : text.substring(0, dash).trim());
        int last = dash < 0 ? first : Integer.parseInt(text.substring(dash + 1).trim());
        return new IntRange(first, last);
    }
}
