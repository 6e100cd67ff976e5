/*
 * Boots the program once for the class, with a config that turns on Pokémon sync logging and a
 * one-species data file, then checks integrations, branding and fixes against that running client.
 * Each test either drives the client through GameRun console lines and ticks, or calls a mixin
 * body or helper directly, reaching private members through reflection or empty anonymous
 * subclasses. Tests that join a server leave before returning, so the next one starts disconnected
 * whatever order JUnit picks. The shared client field is written only in start().
 */
package net.quarovo.apexintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.techwave.svcvisualizer.gui.VisualizerConfigScreen;

import de.maxhenkel.voicechat.gui.VoiceChatScreen;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_345;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.minecraft.class_7367;
import net.quarovo.apexintegration.mixins.features.apex.MixinIconSet;
import net.quarovo.apexintegration.mixins.features.apex.MixinJoinMultiplayerScreen;
import net.quarovo.apexintegration.modules.debug.PokemonSyncLog;
import net.quarovo.apexintegration.modules.hud.BossBarHud;
import net.quarovo.apexintegration.modules.hud.HudRect;
import net.quarovo.apexintegration.utils.EarlyEntityRemovals;
import net.quarovo.apexintegration.utils.MixinUtils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import snownee.jade.api.ui.TooltipRect;
import snownee.jade.impl.Tooltip;
import snownee.jade.impl.WailaClientRegistration;

/** Jobs V2, V3, V6, V7, V9 (integrations and branding), X4 and X8 (fixes) and Y1 (the Pokémon sync trace log). */
class IntegrationsAndFixesTest {
    /**
     * Held for the whole class. GameRun.start hands back the client that is already running if
     * there is one, so the boot happens once per JVM.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        // Set before GameRun.start boots the program so that it is in place during the boot. It
        // names voicechat and svcvisualizer, whose screens v3 opens.
        System.setProperty("fabric.stub.mods", "voicechat,svcvisualizer");
        // The callback runs after run/ has been emptied and run/config created, so these two files
        // are the only game data present at boot.
        client = GameRun.start(dir -> {
            // pokemonSyncLogging must be on for y1 to find any party trace under logs/pokemon.
            Files.writeString(dir.resolve("config/northwind_integration.json"), "{\"pokemonSyncLogging\":true}");
            Path species = Files.createDirectories(dir.resolve("cobblemon/species"));
            // A minimal species file for Eevee. Both v2 and y1 build their Pokémon from
            // cobblemon:eevee, so their lookups depend on it.
            Files.writeString(species.resolve("eevee.json"),
                    "{\"name\":\"Eevee\",\"nationalPokedexNumber\":133,\"primaryType\":\"normal\"}");
        });
    }

    @Test
    void v2JadeNamesExoticPokemonAndMovesBelowTheBossBars() {
        // An exotic Pokémon's name line is the skin's name and the Pokémon's, once the catalogue knows its category.
        GameRun.console("join play.lumora.example");
        // The catalogue payload carries a category shadow, shown as Shadow, and the species
        // cobblemon:eevee. The next assertion depends on it having been read during this console
        // tick.
        GameRun.console("recv apexintegration:exotic_catalog item:empty item:empty item:empty count:1 str:shadow "
                + "str:Shadow count:2 int:16711680 int:255 item:empty bool:false bool:false bool:false long:0 count:1 "
                + "str:cobblemon:eevee varint:133 bool:false bool:false count:0");
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60655("cobblemon", "eevee")));
        pokemon.setForcedAspects(Set.of("exotic-shadow"));
        assertEquals("Shadow Eevee", WailaClientRegistration.INSTANCE.entityTooltip(new PokemonEntity(null, pokemon)).lines().get(0).getString());
        // An aspect whose category the catalogue lacks falls back to the entity's own name,
        // compared here as a component rather than as a string.
        pokemon.setForcedAspects(Set.of("exotic-unknown"));
        PokemonEntity unknown = new PokemonEntity(null, pokemon);
        assertEquals(unknown.method_5476(), WailaClientRegistration.INSTANCE.entityTooltip(unknown).lines().get(0));

        // Draws into a 640x360 image, the same size passed to drawnBox below, so the bar box and
        // the tooltip positions share one coordinate space.
        class_332 graphics = new class_332(client, new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB));
        // A single bar titled Raid at half progress is enough for begin to report that bars will
        // be drawn.
        class_345 bar = new class_345(UUID.randomUUID(), class_2561.method_43470("Raid"), 0.5F,
                class_1259.class_1260.field_5783, class_1259.class_1261.field_5795, false, false, false);
        // What the boss-bar mixin does each frame before vanilla draws the bars.
        assertTrue(BossBarHud.INSTANCE.begin(graphics, List.of(bar)));
        graphics.method_51448().method_22909();
        // The box the drawn bars take up on a 640x360 screen. The tooltip rule is measured against
        // its bottom edge.
        HudRect bars = BossBarHud.INSTANCE.drawnBox(640, 360);

        NPCEntity npc = new NPCEntity(null);
        Tooltip tooltip = (Tooltip) WailaClientRegistration.INSTANCE.entityTooltip(npc);
        // A tooltip at y 5 and 30 high overlaps the bar box, so beforeRender moves its top to 4
        // pixels below bars.bottom().
        TooltipRect over = new TooltipRect(280, 5, 80, 30);
        WailaClientRegistration.INSTANCE.beforeRender(tooltip, over, graphics, npc);
        assertEquals(bars.bottom() + 4, over.rect.method_3322());
        // At y 200 the tooltip is clear of the bars, and its top stays at 200.
        TooltipRect clear = new TooltipRect(280, 200, 80, 30);
        WailaClientRegistration.INSTANCE.beforeRender(tooltip, clear, graphics, npc);
        assertEquals(200, clear.rect.method_3322());
        GameRun.console("leave");
    }

    @Test
    void v3VisualizerButtonSitsUnderTheVoiceChatButtonsAndOpensItsScreen() {
        // First on a screen other than the voice-chat one, where no visualizer button may appear.
        client.method_1507(new class_442());
        assertTrue(Screens.getButtons(client.field_1755).stream().noneMatch(IntegrationsAndFixesTest::isVisualizer));
        VoiceChatScreen voice = new VoiceChatScreen();
        client.method_1507(voice);
        class_339 button = Screens.getButtons(voice).stream().filter(IntegrationsAndFixesTest::isVisualizer).findFirst().orElseThrow();
        // Left edge of a 200-wide column centred on the screen. The button sits 5 to the left of
        // it, at y 60 + 24 + 20 + 10 = 114, and is 98 + 102 + 10 = 210 wide, so it overhangs the
        // column by 5 on each side.
        int left = voice.field_22789 / 2 - 100;
        assertEquals(left - 5, button.method_46426());
        assertEquals(60 + 24 + 20 + 10, button.method_46427());
        assertEquals(98 + 102 + 10, button.method_25368());
        ((class_4185) button).method_25306();
        // Pressing it must show a VisualizerConfigScreen whose parent is this exact voice-chat
        // screen instance.
        assertSame(voice, assertInstanceOf(VisualizerConfigScreen.class, client.field_1755).parent);
        // Clears the screen so that no other test starts with one open.
        client.method_1507(null);
    }

    /**
     * Matches by the button's message text, so changing that label breaks both checks in v3.
     */
    private static boolean isVisualizer(class_339 widget) {
        return widget.method_25369().getString().equals("Voice Visualizer Settings");
    }

    @Test
    void v6WindowIconIsTheFiveBundledSizes() throws Exception {
        // An empty anonymous subclass lets the test call the mixin's method directly. Given a null
        // argument, it must still return exactly five icon suppliers.
        List<class_7367<InputStream>> icons = new MixinIconSet() {}.method_51418(null);
        int[] sizes = {16, 32, 48, 128, 256};
        assertEquals(sizes.length, icons.size());
        // Sizes are checked by position, so the suppliers must come in ascending order from 16 to
        // 256, each decoding to a square image of that side.
        for (int i = 0; i < sizes.length; i++) {
            try (InputStream in = icons.get(i).get()) {
                BufferedImage image = ImageIO.read(in);
                assertEquals(sizes[i], image.getWidth());
                assertEquals(sizes[i], image.getHeight());
            }
        }
    }

    @Test
    void v7NetworkEntriesComeFirstInTheServerListInTheirOwnOrder() throws Exception {
        // The multiplayer-screen mixin's sort, run on a server list with two network entries.
        MixinJoinMultiplayerScreen screen = new MixinJoinMultiplayerScreen(class_2561.method_43473()) {};
        // The mixin's server-list field is filled by hand with a fresh list, because the screen is
        // never initialised here.
        screen.field_3040 = new class_641(client);
        // The network entries sit at positions two and four. After the sort they must lead in
        // their original relative order, and the two other entries must keep theirs.
        for (String address : List.of("a.example", "hub.starlight.example", "b.example", "play.starlight.example")) {
            screen.field_3040.field_3749.add(new class_642(address, address, class_642.class_8678.field_45611));
        }
        // The sort method is private in the mixin, so it is looked up by its declared name and
        // invoked through reflection.
        Method sort = MixinJoinMultiplayerScreen.class.getDeclaredMethod("si$sort");
        sort.setAccessible(true);
        sort.invoke(screen);
        assertEquals(List.of("hub.starlight.example", "play.starlight.example", "a.example", "b.example"),
                screen.field_3040.field_3749.stream().map(server -> server.field_3761).toList());
    }

    @Test
    void v9NetworkDimensionsHaveTheirCloudHeights() {
        // The two network dimension ids must map to dimension effects with cloud heights 600 and
        // 192.
        assertEquals(600F, DimensionRenderingRegistry.getDimensionEffects(class_2960.method_60655("apex", "areazero")).method_28108());
        assertEquals(192F, DimensionRenderingRegistry.getDimensionEffects(class_2960.method_60655("apex", "warps")).method_28108());
    }

    @Test
    void x4CommandNameTakesTheRegisteredCase() {
        GameRun.console("join play.lumora.example");
        // Registers the lowercase literal tp on the joined connection, so the case fix has a
        // registered name to match against.
        client.method_1562().method_2886().register(LiteralArgumentBuilder.literal("tp"));
        // Only the first word takes the registered case; the arguments keep theirs.
        assertEquals("tp Ash 1 2", MixinUtils.fixCommandCase("TP Ash 1 2"));
        // Tpa is not a registered name, and having tp as a prefix does not count, so it stays as
        // typed.
        assertEquals("Tpa", MixinUtils.fixCommandCase("Tpa"));
        GameRun.console("leave");
        // After leaving there is no connection, so even TP comes back unchanged.
        assertEquals("TP", MixinUtils.fixCommandCase("TP"));
    }

    @Test
    void x8RemovalSkipsOneSpawnOfThatIdWithinTheTick() {
        // Removals are counted per id, not held in a set. Two records for 41 allow exactly two
        // consumes, and the third returns false.
        EarlyEntityRemovals.record(41);
        EarlyEntityRemovals.record(41);
        assertTrue(EarlyEntityRemovals.consume(41));
        assertTrue(EarlyEntityRemovals.consume(41));
        assertFalse(EarlyEntityRemovals.consume(41));
        // A record that is not consumed before the next tick is gone, so a spawn after that tick
        // is not skipped.
        EarlyEntityRemovals.record(42);
        GameRun.tick(1);
        assertFalse(EarlyEntityRemovals.consume(42));
    }

    @Test
    void y1PartyChangesAreTracedToTheDatedLog() throws Exception {
        ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
        Pokemon eevee = new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60655("cobblemon", "eevee")));
        // Writes Eevee into party slot 0, which was empty, and this is the change the trace must
        // show.
        PokemonSyncLog.partySet(party, new PartyPosition(0), eevee);
        // The log names Pokémon by the first eight characters of their UUID.
        String id = eevee.getUuid().toString().substring(0, 8);
        Path folder = GameRun.GAME_DIR.resolve("logs/pokemon");
        String log = "";
        // The log may appear after partySet returns, so this polls up to 50 times at 50 ms each,
        // about 2.5 seconds, until the id shows up.
        for (int i = 0; i < 50 && !log.contains(id); i++) {
            Thread.sleep(50);
            try (var files = Files.list(folder)) {
                // run/ was emptied at boot, so the first file listed in logs/pokemon is taken as
                // this run's dated log.
                Path file = files.findFirst().orElse(null);
                if (file != null) log = Files.readString(file);
            } catch (java.nio.file.NoSuchFileException e) {
                // not written yet
            }
        }
        // The log text is the failure message, so a mismatch shows what was actually written.
        assertTrue(log.contains("Party slot 0: empty -> eevee{form=Normal, uuid=" + id + "}"), log);
    }
}
