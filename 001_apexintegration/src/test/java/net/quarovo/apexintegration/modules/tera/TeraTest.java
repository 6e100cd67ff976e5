/*
 * Starts the game once, after writing into its directory two species files, a resource pack with
 * tera aspect tables (one malformed), a particle file and options that enable the pack, then joins
 * a server. The first test checks aspect lookups, crystal placement and the crystal shader
 * programs added to a list the way the shader reload mixin would. The second test moves an Eevee
 * entity into and out of battle and notice range, and checks its body render type and its glitter.
 * A Terapagos entity is then checked for keeping its own body. Both tests share the static client
 * set up in start().
 */
package net.quarovo.apexintegration.modules.tera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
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
    /**
     * Set once in start() and read by both tests; they use its resource manager and its world and
     * player.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        // The lambda calls Files methods that throw IOException, so the callback type
        // GameRun.start takes must allow checked exceptions.
        client = GameRun.start(dir -> {
            Files.createDirectories(dir.resolve("cobblemon/species"));
            Files.writeString(dir.resolve("cobblemon/species/terapagos.json"),
                    "{\"name\": \"Terapagos\", \"nationalPokedexNumber\": 1024, \"primaryType\": \"normal\"}");
            // A resource pack adding an aspect, with a broken file beside it.
            Path aspects = Files.createDirectories(dir.resolve("resourcepacks/extra/assets/extra/tera/aspects"));
            Files.writeString(dir.resolve("resourcepacks/extra/pack.mcmeta"),
                    "{\"pack\": {\"pack_format\": 34, \"description\": \"extra\"}}");
            // Truncated JSON beside a valid file: the test still expects crystal_extra from
            // more.json, so one unreadable table must not stop the others in the same folder from
            // loading.
            Files.writeString(aspects.resolve("broken.json"), "{\"aspects\": [");
            Files.writeString(aspects.resolve("more.json"), "{\"aspects\": {\"crystal_extra\": \"stellar\"}}");
            Files.writeString(dir.resolve("cobblemon/species/eevee.json"),
                    "{\"name\": \"Eevee\", \"nationalPokedexNumber\": 133, \"primaryType\": \"normal\"}");
            // Only the fallback namespace has a fire glitter.
            Files.writeString(Files.createDirectories(dir.resolve("resourcepacks/extra/assets/extra/bedrock/particles"))
                    .resolve("glitter.json"), "{\"particle_effect\": {\"description\": {\"identifier\": \"cobblemon:tera_fire\"}}}");
            // Lists file/extra as a selected pack; the crystal_extra type and the
            // cobblemon:tera_fire glitter asserted below come only from that pack's files.
            Files.writeString(dir.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/extra\"]\n");
        });
        GameRun.console("join play.lumora.example");
    }

    @Test
    void q1TablesLoadFromEveryPackAndTheShadersRegister() throws Exception {
        // No file written in start() defines tera_fire, so this mapping comes from the tables in
        // the resources, while crystal_extra comes only from more.json in the extra pack.
        assertEquals("fire", TeraClient.typeOf("tera_fire"));
        assertEquals("stellar", TeraClient.typeOf("crystal_extra"));
        assertNull(TeraClient.typeOf("shiny"));
        // Out of a set of mixed aspects, teraAspect returns the tera one, here tera_water; shiny
        // has no type, as the previous line checks.
        assertEquals("tera_water", TeraClient.teraAspect(Set.of("shiny", "tera_water")));
        Pokemon terapagos = new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60654("cobblemon:terapagos")));
        // The crystal key gives Terapagos a placement of unit scale on all three axes, while an
        // ordinary aspect name used as the key gives no placement at all.
        assertEquals(List.of(1F, 1F, 1F), TeraClient.placement(terapagos, TeraClient.CRYSTAL_KEY).scale());
        assertNull(TeraClient.placement(terapagos, "tera_fire"));
        // What the shader reload mixin hands on: one crystal program per type.
        List<Pair<class_5944, Consumer<class_5944>>> programs = new ArrayList<>();
        // Adds each shader and its callback to the given list, as the reload mixin's list would
        // receive them.
        TeraRenderer.registerShaders(client.method_1478(), programs);
        // Nineteen programs, with stellar at the last index (18), named in the apexintegration
        // namespace.
        assertEquals(19, programs.size());
        assertEquals("apexintegration:tera_crystal_stellar", programs.get(18).getFirst().toString());
    }

    /** What the body render type and delegate tick mixins hand on: a battling tera Pokémon's crystal body and glitter. */
    @Test
    void q1BattlingTeraPokemonGetTheCrystalBodyAndGlitter() {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60654("cobblemon:eevee")));
        pokemon.setForcedAspects(Set.of("tera_fire"));
        PokemonEntity eevee = new PokemonEntity(client.field_1687, pokemon);
        // Puts the Eevee at the player's position, so that it starts inside notice range; only
        // battling is missing for the crystal.
        eevee.method_33574(client.field_1724.method_19538());
        assertNull(TeraRenderer.bodyRenderType(eevee));
        assertNull(TeraRenderer.tickParticle(eevee, null));

        eevee.setBattling(true);
        // The render type's string uses an underscore between namespace and name, unlike the colon
        // in the shader id checked in the other test.
        assertEquals("apexintegration_tera_crystal_fire", String.valueOf(TeraRenderer.bodyRenderType(eevee)));
        TeraRenderer.Glitter glitter = TeraRenderer.tickParticle(eevee, null);
        // The glitter's first storm uses cobblemon:tera_fire, which only the extra pack's particle
        // file provides.
        assertEquals("cobblemon:tera_fire", glitter.storms().get(0).getEffect().getId().toString());
        // Handing back the previous glitter returns the very same object, so the glitter lives on
        // across ticks instead of being rebuilt.
        assertSame(glitter, TeraRenderer.tickParticle(eevee, glitter));
        // Out of notice range the glitter stops; Terapagos keeps its own body.
        eevee.method_5814(eevee.method_23317() + 30, eevee.method_23318(), eevee.method_23321());
        // After the 30-block move the call returns null, and the old glitter's storm is marked
        // stopped rather than simply dropped.
        assertNull(TeraRenderer.tickParticle(eevee, glitter));
        assertTrue(glitter.storms().get(0).getStopped());
        PokemonEntity terapagos = new PokemonEntity(client.field_1687, new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60654("cobblemon:terapagos"))));
        terapagos.getPokemon().setForcedAspects(Set.of("tera_stellar"));
        terapagos.setBattling(true);
        // Even battling with a tera aspect, Terapagos gets no crystal render type.
        assertNull(TeraRenderer.bodyRenderType(terapagos));
    }
}
