/*
 * Cross-checks the mixin configs against the sources. The test reads fabric.mod.json from the
 * classpath, follows each mixin config it names, and checks that every class listed under "mixins"
 * or "client" has a compiled .class. It then scans two source trees for files with a line starting
 * with @Mixin. The sorted lists must be equal, so a class that is missing, unlisted or listed
 * twice fails.
 */
package net.quarovo.apexintegration.mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every class under mixins/ that carries @Mixin is listed exactly once in the configs that fabric.mod.json names,
 * and every listed class exists.
 */
class MixinConfigsTest {

    /**
     * Loads a classpath resource as a JSON object; the assertion message names the resource when
     * it is absent.
     */
    private static JsonObject json(String resource) throws IOException {
        var in = MixinConfigsTest.class.getClassLoader().getResourceAsStream(resource);
        assertNotNull(in, resource);
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Test
    void everyMixinListedOnceAndCompiled() throws Exception {
        List<String> listed = new ArrayList<>();
        // Each entry of the "mixins" array is the resource name of one mixin config file.
        for (var config : json("fabric.mod.json").getAsJsonArray("mixins")) {
            JsonObject mixins = json(config.getAsString());
            String pkg = mixins.get("package").getAsString();
            // A config may have either side or both; a side that is absent is skipped.
            for (String side : List.of("mixins", "client")) {
                if (!mixins.has(side)) continue;
                for (var name : mixins.getAsJsonArray(side)) {
                    String cls = pkg + "." + name.getAsString();
                    // A listed name with no compiled class fails here, with the full class name as
                    // the message.
                    assertNotNull(getClass().getClassLoader().getResource(cls.replace('.', '/') + ".class"), cls);
                    listed.add(cls);
                }
            }
        }
        List<String> sources = new ArrayList<>();
        // The build can set basedir; otherwise paths resolve from the working directory.
        Path basedir = Path.of(System.getProperty("basedir", "."));
        // Mixins live in this module and in the sibling 002 module, so both trees are scanned.
        for (Path root : List.of(basedir.resolve("src/main/java"), basedir.resolve("../002_apexintegration/src/main/java"))) {
            Path dir = root.resolve("net/quarovo/apexintegration/mixins");
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                    // Only an @Mixin at the start of a line counts. Each match becomes a class
                    // name, e.g. net/quarovo/apexintegration/mixins/a/B.java becomes
                    // net.quarovo.apexintegration.mixins.a.B.
                    if (Files.readString(file).contains("\n@Mixin")) {
                        sources.add(root.relativize(file).toString().replace('/', '.').replaceAll("\\.java$", ""));
                    }
                }
            }
        }
        // Sorting makes the check ignore order but not count, so a class listed twice makes the
        // lists differ.
        assertEquals(sources.stream().sorted().toList(), listed.stream().sorted().toList());
    }
}
