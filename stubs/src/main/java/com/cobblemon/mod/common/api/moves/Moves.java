// Stand-in for Cobblemon's Moves registry. Move data is the host's: it is read from JSON files, one move per file,
// in the folder named by -Dcobblemon.moves (default run/cobblemon/moves). With no files there are no moves.
//
// File shape (name defaults to the file name without .json; the name is the lowercase id, e.g. "tackle"):
//   {"name": "tackle", "type": "normal", "category": "physical", "power": 40, "accuracy": 100, "pp": 35, "priority": 0}
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class Moves {
    public static final Moves INSTANCE = new Moves();

    private static Map<String, MoveTemplate> moves;

    private Moves() {
    }

    public static Path folder() {
        return Path.of(System.getProperty("cobblemon.moves", "run/cobblemon/moves"));
    }

    /** The move with this lowercase name, or null. */
    public static MoveTemplate getByName(String name) {
        return name == null ? null : loaded().get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<MoveTemplate> all() {
        return Collections.unmodifiableCollection(loaded().values());
    }

    /** Reads the move files again (the next lookup would otherwise use what was read first). */
    public static synchronized void reload() {
        Map<String, MoveTemplate> read = new LinkedHashMap<>();
        for (Path file : jsonFiles(folder(), "move")) {
            MoveTemplate move = read(file);
            read.put(move.getName(), move);
        }
        moves = read;
    }

    /** The .json files of a run's data folder, in name order; none when the folder is absent. */
    public static List<Path> jsonFiles(Path folder, String what) {
        List<Path> files = new ArrayList<>();
        if (!Files.isDirectory(folder)) return files;
        try (Stream<Path> listing = Files.list(folder)) {
            listing.filter(p -> p.toString().endsWith(".json")).sorted().forEach(files::add);
        } catch (IOException e) {
            throw new IllegalStateException("Could not list Cobblemon " + what + " files in " + folder, e);
        }
        return files;
    }

    private static synchronized Map<String, MoveTemplate> loaded() {
        if (moves == null) reload();
        return moves;
    }

    private static MoveTemplate read(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            String fileName = file.getFileName().toString();
            String name = json.has("name") ? json.get("name").getAsString() : fileName.substring(0, fileName.length() - 5);
            String type = json.get("type").getAsString();
            if (ElementalTypes.get(type) == null) throw new IllegalArgumentException("unknown type " + type);
            return new MoveTemplate(name.toLowerCase(Locale.ROOT), ElementalTypes.get(type),
                    DamageCategory.valueOf(json.get("category").getAsString().toUpperCase(Locale.ROOT)),
                    json.has("power") ? json.get("power").getAsDouble() : 0,
                    json.has("accuracy") ? json.get("accuracy").getAsDouble() : 0,
                    json.has("pp") ? json.get("pp").getAsInt() : 0,
                    json.has("priority") ? json.get("priority").getAsInt() : 0);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Bad Cobblemon move file " + file + ": " + e.getMessage(), e);
        }
    }
}
