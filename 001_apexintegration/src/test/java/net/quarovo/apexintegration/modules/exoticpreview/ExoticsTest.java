/*
 * Ordered tests that share one joined session and build on each other. g1 and g3 rejoin and then
 * reload the catalogue, so later tests keep the galaxy line. g5 sets up the party and leaves the
 * skins screen open for g6. g9 sends out the party's first Pokémon. Setup writes two species files
 * into the game directory before the game starts, so species lookups by id work. Payloads go in
 * through GameRun.console, screens are read through MenuDriver, and sent packets and commands are
 * checked as GameRun lines.
 */
package net.quarovo.apexintegration.modules.exoticpreview;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.shown;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.interaction.PokemonInteractionGUICreationEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.activestate.SentOutState;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticScreen;
import net.quarovo.apexintegration.modules.interact.InteractWheelOptions;
import net.quarovo.apexintegration.modules.menukit.MenuDriver;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs G1-G9: the exotic skins catalogue, the guide, party skins and the previews that open it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExoticsTest {
    /**
     * One category, galaxy, with two species entries: bulbasaur and charmander.
     */
    private static final String CATALOG = "recv apexintegration:exotic_catalog item:minecraft:chest item:minecraft:book "
            + "item:minecraft:book count:1 str:galaxy str:Galaxy count:2 int:-16776961 int:-65281 item:minecraft:ender_eye "
            + "bool:false bool:false bool:true long:20000 count:2 str:cobblemon:bulbasaur varint:1 bool:false bool:false "
            + "count:1 str:Normal str:Normal count:0 str:cobblemon:charmander varint:4 bool:false bool:true count:1 "
            + "str:Normal str:Normal count:0";
    /**
     * Two variants for galaxy, nebula and comet, each with its own aspect string.
     */
    private static final String VARIANTS = "recv apexintegration:exotic_variants count:1 str:galaxy count:2 str:nebula "
            + "str:Nebula str:exotic-galaxy-nebula count:1 int:-256 count:0 count:0 str:comet str:Comet "
            + "str:exotic-galaxy-comet count:1 int:-16711681 count:0 count:0";
    private static final String STORE = "11111111-1111-1111-1111-111111111111";
    private static final String MON = "22222222-2222-2222-2222-222222222222";
    private static class_310 client;

    @BeforeAll
    static void start() {
        // The callback runs before the game loads, so the species files are in place when
        // Cobblemon reads them.
        client = GameRun.start(dir -> {
            Path species = Files.createDirectories(dir.resolve("cobblemon/species"));
            Files.writeString(species.resolve("bulbasaur.json"),
                    "{\"name\": \"Bulbasaur\", \"nationalPokedexNumber\": 1, \"primaryType\": \"grass\"}");
            Files.writeString(species.resolve("charmander.json"),
                    "{\"name\": \"Charmander\", \"nationalPokedexNumber\": 4, \"primaryType\": \"fire\"}");
        });
        GameRun.console("join play.lumora.example");
    }

    @Test
    @Order(1)
    void g1CatalogueVariantsUnlockTextAndHiddenLinesAreKeptUntilTheNextJoin() {
        GameRun.console(CATALOG);
        GameRun.console(VARIANTS);
        // Only nebula gets unlock text, so comet's list stays empty.
        GameRun.console("recv apexintegration:exotic_unlock_text count:1 str:galaxy str:nebula count:1 str:\"From crates\"");
        GameRun.console("recv apexintegration:exotic_hidden count:1 str:galaxy str:H str:HIDDEN");
        assertTrue(ExoticCatalog.isLoaded());
        ExoticCatalog.Category galaxy = ExoticCatalog.category("galaxy").orElseThrow();
        // The count comes from the catalogue's two species entries.
        assertEquals(2, galaxy.speciesCount());
        assertEquals(List.of("nebula", "comet"), galaxy.variants.stream().map(v -> v.id).toList());
        assertEquals(List.of("From crates"), ExoticCatalog.unlockText(galaxy, galaxy.variants.getFirst()));
        assertEquals(List.of(), ExoticCatalog.unlockText(galaxy, galaxy.variants.get(1)));
        assertTrue(galaxy.hidden());
        // A new connection starts empty.
        GameRun.console("leave");
        GameRun.console("join play.lumora.example");
        assertFalse(ExoticCatalog.isLoaded());
        GameRun.console(CATALOG);
        GameRun.console(VARIANTS);
    }

    @Test
    @Order(2)
    void g2MenuPreferenceIsReportedAfterJoinAndOnEveryChange() {
        GameRun.lines();
        // The preference is sent after ticks following the join, and then again on each change of
        // the option.
        GameRun.tick(40);
        assertEquals("sent apexintegration:exotic_equip ExoticEquipPacket[action=screen, slot=0, categoryId=, variantId=]",
                GameRun.line("sent apexintegration:exotic_equip"));
        UserOptions.getClientMenus().setExoticsUseClassicMenus(true);
        GameRun.tick(1);
        assertEquals("sent apexintegration:exotic_equip ExoticEquipPacket[action=classic, slot=0, categoryId=, variantId=]",
                GameRun.line("sent apexintegration:exotic_equip"));
        // Reset so that later tests see the screen preference.
        UserOptions.getClientMenus().setExoticsUseClassicMenus(false);
        GameRun.tick(1);
    }

    @Test
    @Order(3)
    void g3OpenPacketShowsEveryLine() {
        GameRun.console("recv apexintegration:exotic_preview_open");
        ExoticScreen guide = assertInstanceOf(ExoticScreen.class, client.field_1755);
        GameRun.tick(1);
        assertEquals("Galaxy", shown(widget("pane-name", Label.class)));
        // Two variants in the one loaded category.
        assertEquals("2 forms in 1 lines", shown(widget("info-text", Label.class)));
        // Without a catalogue the guide is not available.
        guide.method_25419();
        // Availability follows the catalogue: it holds now and is lost after rejoining, until the
        // catalogue comes back below.
        assertTrue(ExoticPreviewClient.isAvailable());
        GameRun.console("leave");
        GameRun.console("join play.lumora.example");
        assertFalse(ExoticPreviewClient.isAvailable());
        GameRun.console(CATALOG);
        GameRun.console(VARIANTS);
    }

    @Test
    @Order(4)
    void g4ServerFocusOpensTheLineOnThatSkin() {
        GameRun.console("recv apexintegration:exotic_preview_skin str:galaxy str:comet str:cobblemon:charmander str:Normal "
                + "bool:false");
        assertInstanceOf(ExoticScreen.class, client.field_1755);
        GameRun.tick(1);
        assertEquals("comet", widget("cuts", OptionGroup.class).value());
        assertEquals("Comet Charmander", shown(widget("pane-name", Label.class)));
        // A line the catalogue does not hold opens all skins instead.
        GameRun.console("recv apexintegration:exotic_preview_skin str:aurora str:teal str:cobblemon:charmander str:Normal "
                + "bool:false");
        GameRun.tick(1);
        assertEquals("2 forms in 1 lines", shown(widget("info-text", Label.class)));
    }

    @Test
    @Order(5)
    void g5PartySkinsEquipAndUnequipOnlyWhereTheServerOffersThem() {
        // Initialises a party store with 6 slots, and then puts Bulbasaur in slot 0 with no skin
        // aspects.
        GameRun.console("recv cobblemon:initialize_party bool:true uuid:" + STORE + " varint:6");
        GameRun.console(partyBulbasaur("count:0"));
        // Without /exotics slot on the server the party page falls back to all skins.
        GameRun.console("recv apexintegration:exotic_skins_open varint:0");
        // Until the server offers the slot command, the page falls back to all skins and has no
        // party widget.
        assertNull(Ui.search(((MenuScreen) client.field_1755).ui().root(), "party", Widget.class));
        GameRun.console("servercommand exotics slot");
        GameRun.lines();
        GameRun.console("recv apexintegration:exotic_skins_open varint:0");
        GameRun.tick(1);
        assertEquals("sent apexintegration:exotic_equip ExoticEquipPacket[action=open, slot=0, categoryId=, variantId=]",
                GameRun.line("sent apexintegration:exotic_equip"));
        // Nebula is the variant Bulbasaur has unlocked, so the action equips it.
        click(widget("pane-action", Widget.class));
        assertEquals("sent apexintegration:exotic_equip ExoticEquipPacket[action=equip, slot=0, categoryId=galaxy, "
                + "variantId=nebula]", GameRun.line("sent apexintegration:exotic_equip"));
        // The server equips it: the page says so, and the same button now unequips.
        GameRun.console(partyBulbasaur("count:2 str:exotic-galaxy str:exotic-galaxy-nebula"));
        GameRun.tick(1);
        assertEquals("Equipped Nebula on Bulbasaur.", shown(widget("status", Status.class)));
        click(widget("pane-action", Widget.class));
        assertEquals("sent apexintegration:exotic_equip ExoticEquipPacket[action=unequip, slot=0, categoryId=galaxy, "
                + "variantId=nebula]", GameRun.line("sent apexintegration:exotic_equip"));
    }

    @Test
    @Order(6)
    void g6InfoAsksTheServerAndSettingsListTheOptions() {
        // The skins screen opened in g5 is still showing.
        MenuScreen guide = (MenuScreen) client.field_1755;
        click(widget("settings", Widget.class));
        assertEquals(1, guide.popups().count());
        WidgetGroup rows = Ui.search(guide.popups().top().root, "options-rows", WidgetGroup.class);
        assertEquals(4, rows.children().size());
        // Key 256 is GLFW's escape key, which closes the settings popup before the info button is
        // clicked.
        guide.method_25404(256, 0, 0);
        GameRun.lines();
        click(widget("info", Widget.class));
        assertEquals("sent apexintegration:exotic_equip ExoticEquipPacket[action=wiki, slot=0, categoryId=, variantId=]",
                GameRun.line("sent apexintegration:exotic_equip"));
        // Asking for info also closes the screen.
        assertNull(client.field_1755);
    }

    @Test
    @Order(7)
    void g7g8PreviewOfAnExoticItemOpensTheGuideOnItsSkin() {
        // This item carries galaxy comet's aspects, while the plain one has no aspects and gets no
        // guide.
        class_1799 exotic = PokemonItem.from(PokemonSpecies.getByIdentifier(class_2960.method_60654("cobblemon:charmander")),
                Set.of("exotic-galaxy", "exotic-galaxy-comet"), 1, null);
        class_1799 plain = PokemonItem.from(PokemonSpecies.getByIdentifier(class_2960.method_60654("cobblemon:charmander")),
                Set.of(), 1, null);
        // The blow-up beside a slot or over chat paints into the frame.
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
        ExoticTooltipPreview.render(new class_332(client, image), exotic, 100, 100);
        ExoticTooltipPreview.renderChat(new class_332(client, image), exotic, List.of(exotic), true, 100, 100);
        // Both previews paint into one image, so this checks only that at least one pixel was
        // drawn.
        assertTrue(painted(image));
        assertFalse(ExoticPreviewClient.openFor(plain));
        assertNull(client.field_1755);
        assertTrue(ExoticPreviewClient.openFor(exotic));
        assertInstanceOf(ExoticScreen.class, client.field_1755);
        GameRun.tick(1);
        // The guide opens on the item's own variant.
        assertEquals("comet", widget("cuts", OptionGroup.class).value());
        ((MenuScreen) client.field_1755).method_25419();
    }

    @Test
    @Order(8)
    void g9WheelOfTheSentOutPokemonOffersItsSkins() {
        // The party Bulbasaur set up in g5.
        Pokemon bulbasaur = CobblemonClient.INSTANCE.getStorage().getParty().getSlots().getFirst();
        PokemonEntity entity = new PokemonEntity(client.field_1687, bulbasaur);
        // A wheel for a Pokémon that is not out gets no option.
        PokemonInteractionGUICreationEvent other = new PokemonInteractionGUICreationEvent(entity.method_5667(), Map.of());
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.emit(other);
        // The wheel is for that entity, but the Pokémon is not out yet, so nothing is added.
        assertTrue(other.getOptions().isEmpty());
        bulbasaur.setState(new SentOutState(entity));
        PokemonInteractionGUICreationEvent wheel = new PokemonInteractionGUICreationEvent(entity.method_5667(), Map.of());
        CobblemonEvents.POKEMON_INTERACTION_GUI_CREATION.emit(wheel);
        InteractWheelOption option = wheel.getOptions().values().iterator().next();
        assertTrue(option.getEnabled());
        // 1 of 2 unlocked: nebula out of galaxy's two variants.
        assertEquals("Tooltip{Exotic skins\n1 of 2 unlocked}", InteractWheelOptions.tooltip(option).toString());
        GameRun.lines();
        option.getOnPress().invoke();
        // Pressing sends a command with 1 for party slot 0.
        assertEquals("sent command exotics 1", GameRun.line("sent command"));
    }

    /**
     * The aspects are spliced into the party payload, and the custom data unlocks only
     * galaxy-nebula.
     */
    private static String partyBulbasaur(String aspects) {
        return "recv cobblemon:set_party_pokemon uuid:" + STORE + " varint:0 uuid:" + MON + " id:cobblemon:bulbasaur varint:12 "
                + "bool:false str:\"\" " + aspects + " varint:31 varint:31 varint:31 varint:31 varint:31 varint:31 float:1 "
                + "bool:false str:\"{ExoticUnlocks:{unlocked:[\\\"galaxy-nebula\\\"]}}\"";
    }

    private static boolean painted(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            // Returns at the first pixel that is not fully zero.
            for (int x = 0; x < image.getWidth(); x++) if (image.getRGB(x, y) != 0) return true;
        }
        return false;
    }

    private static void click(Widget widget) {
        MenuDriver.click((MenuScreen) client.field_1755, widget);
        // One tick after the click lets the screen apply what the click changed before the test
        // reads it.
        GameRun.tick(1);
    }
}
