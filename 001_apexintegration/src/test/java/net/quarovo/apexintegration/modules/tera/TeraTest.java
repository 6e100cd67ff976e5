package net.quarovo.apexintegration.modules.tera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.datafixers.util.Pair;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import net.quarovo.apexintegration.GameRun;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job Q1: the tera tables from resources and the crystal shaders handed to the game's shader reload. */
class TeraTest {
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start(dir -> {
            Files.createDirectories(dir.resolve("cobblemon/species"));
            Files.writeString(dir.resolve("cobblemon/species/terapagos.json"),
                    "{\"name\": \"Terapagos\", \"nationalPokedexNumber\": 1024, \"primaryType\": \"normal\"}");
            // A resource pack adding an aspect, with a broken file beside it.
            Path aspects = Files.createDirectories(dir.resolve("resourcepacks/extra/assets/extra/tera/aspects"));
            Files.writeString(dir.resolve("resourcepacks/extra/pack.mcmeta"),
                    "{\"pack\": {\"pack_format\": 34, \"description\": \"extra\"}}");
            Files.writeString(aspects.resolve("broken.json"), "{\"aspects\": [");
            Files.writeString(aspects.resolve("more.json"), "{\"aspects\": {\"crystal_extra\": \"stellar\"}}");
            Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/extra\"]\n");
        });
    }

    @Test
    void q1TablesLoadFromEveryPackAndTheShadersRegister() throws Exception {
        assertEquals("fire", TeraClient.typeOf("tera_fire"));
        assertEquals("stellar", TeraClient.typeOf("crystal_extra"));
        assertNull(TeraClient.typeOf("shiny"));
        assertEquals("tera_water", TeraClient.teraAspect(Set.of("shiny", "tera_water")));
        Pokemon terapagos = new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60654("cobblemon:terapagos")));
        assertEquals(List.of(1F, 1F, 1F), TeraClient.placement(terapagos, TeraClient.CRYSTAL_KEY).scale());
        assertNull(TeraClient.placement(terapagos, "tera_fire"));
        // What the shader reload mixin hands on: one crystal program per type.
        List<Pair<class_5944, Consumer<class_5944>>> programs = new ArrayList<>();
        TeraRenderer.registerShaders(client.method_1478(), programs);
        assertEquals(19, programs.size());
        assertEquals("apexintegration:tera_crystal_stellar", programs.get(18).getFirst().toString());
    }
}
