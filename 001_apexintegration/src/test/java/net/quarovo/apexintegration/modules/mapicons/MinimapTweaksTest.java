/*
 * Checks two radar behaviours inside a running client: Pokémon drawn as model icons, and tagged
 * Pokémon hidden. Startup marks the minimap mod as present and writes an Eevee species file, which
 * the eevee helper uses to build entities with forced aspects. The radar helper passes such an
 * entity to the icon drawer with a graphics context that records only fills and texture draws, so
 * tests compare call lists. The visibility test calls the mixin's private handler by reflection
 * with a fresh callback and reads whether that callback was cancelled.
 */
package net.quarovo.apexintegration.modules.mapicons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.mixins.features.claims.xaero.RadarStateUpdaterMixin;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Jobs P1 (Pokémon model icons on the radar) and P2 (tagged entities hidden from the radar). */
class MinimapTweaksTest {
    private static class_310 client;

    @BeforeAll
    static void start() {
        // Set before GameRun.start, so the property is in place when the client boots with its
        // mods.
        System.setProperty("fabric.stub.mods", "xaerominimap");
        client = GameRun.start(dir -> {
            // Written into the game directory before startup, so that species lookup can find
            // cobblemon:eevee.
            Files.createDirectories(dir.resolve("cobblemon/species"));
            Files.writeString(dir.resolve("cobblemon/species/eevee.json"),
                    "{\"name\": \"Eevee\", \"nationalPokedexNumber\": 133, \"primaryType\": \"normal\"}");
        });
        GameRun.console("join play.lumora.example");
    }

    private static PokemonEntity eevee(String... aspects) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60654("cobblemon:eevee")));
        // Forced aspects are how each test picks "shiny" or the tag that the hide check looks for.
        pokemon.setForcedAspects(Set.of(aspects));
        return new PokemonEntity(client.field_1687, pokemon);
    }

    /** What the radar renderer mixin hands a Pokémon to, drawn into a context that notes fills and textures. */
    private static List<String> radar(PokemonEntity entity, boolean[] drawn) {
        List<String> calls = new ArrayList<>();
        // Only these two draw methods are overridden. Other drawing on this context goes
        // unrecorded, so the returned list holds just fills and texture ids.
        class_332 graphics = new class_332(client, new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public void method_25294(int x1, int y1, int x2, int y2, int color) {
                calls.add("fill");
            }

            @Override
            public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                    int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
                calls.add(texture.toString());
            }
        };
        // drawn is a one-slot array used as an out value, because the helper already returns the
        // call list.
        drawn[0] = PokemonMapIcons.draw(entity, graphics, 20, 20, 1F, true, false);
        return calls;
    }

    @Test
    void p1RadarShowsAModelIconOnceMade() throws Exception {
        boolean[] drawn = new boolean[1];
        PokemonEntity eevee = eevee("shiny");
        // A dot until the icon is made on the next HUD frame.
        assertEquals(List.of("fill"), radar(eevee, drawn));
        assertTrue(drawn[0]);
        // One tick lets the next HUD frame make the icon. After that the same entity is drawn from
        // its texture.
        GameRun.tick(1);
        List<String> calls = radar(eevee, drawn);
        // Eight outline copies, the icon, the shiny star, the name's backing.
        assertEquals(11, calls.size());
        assertEquals("ggplaysintegration:map_icons/0", calls.get(8));
        assertEquals("cobblemon:textures/item/advancements/shiny_icon.png", calls.get(9));
        assertEquals("fill", calls.get(10));
        // Icons off in the options file: the radar keeps its own marker.
        Path options = GameRun.GAME_DIR.resolve("config/northwind_integration.json");
        // Saving first makes sure the options file exists with current values. The text edit then
        // flips the flag, and load reads it back.
        UserOptions.save(false);
        // The replace needs the exact text "pokemonMapIcons":true with no spaces. If that text
        // isn't there, nothing changes and the next assertion fails.
        Files.writeString(options, Files.readString(options).replace("\"pokemonMapIcons\":true", "\"pokemonMapIcons\":false"));
        UserOptions.load();
        assertFalse(PokemonMapIcons.enabled());
        // With icons off, draw records nothing and returns false, leaving the radar to draw its
        // own marker.
        assertEquals(List.of(), radar(eevee, drawn));
        assertFalse(drawn[0]);
    }

    @Test
    void p2ServerTaggedPokemonAreInvisibleOnTheRadar() throws Exception {
        // RadarStateUpdaterMixin's body, as it runs at the head of RadarStateUpdater.isInvisibleTo.
        Method hide = RadarStateUpdaterMixin.class.getDeclaredMethod("apexintegration$hideTaggedEntities",
                class_1297.class, class_1657.class, CallbackInfoReturnable.class);
        hide.setAccessible(true);
        // An empty anonymous subclass gives an instance on which the reflected handler can be
        // called.
        RadarStateUpdaterMixin mixin = new RadarStateUpdaterMixin() { };
        // The second argument marks the callback as cancellable. Without it, the handler's cancel
        // would throw.
        CallbackInfoReturnable<Boolean> tagged = new CallbackInfoReturnable<>("isInvisibleTo", true);
        hide.invoke(mixin, eevee("hide_minimap"), client.field_1724, tagged);
        // The hide_minimap aspect makes the handler cancel and return true, which decides that the
        // entity is invisible.
        assertTrue(tagged.isCancelled());
        assertTrue(tagged.getReturnValue());
        // Another aspect, or the player itself: the radar's own check decides.
        CallbackInfoReturnable<Boolean> other = new CallbackInfoReturnable<>("isInvisibleTo", true);
        hide.invoke(mixin, eevee("hide_minimap_not"), client.field_1724, other);
        // The same callback is used for both calls. Neither an aspect that only starts with the
        // tag nor the player itself may cancel it.
        hide.invoke(mixin, client.field_1724, client.field_1724, other);
        assertFalse(other.isCancelled());
    }
}
