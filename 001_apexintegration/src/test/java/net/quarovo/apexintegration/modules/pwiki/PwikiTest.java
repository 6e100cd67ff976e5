/*
 * Drives the wiki client through one game session. A scripted client starts with two species files
 * and joins a server. Each ordered test then feeds server payloads through the console and reads
 * back the sent-packet lines and the widgets shown. The tests share state and must run in order:
 * f1 makes the wiki available so f2 can open it, f2 captures the request id that f3 answers with
 * the BULBASAUR payload, and f5 clicks on the drops screen that f4 leaves open.
 */
package net.quarovo.apexintegration.modules.pwiki;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.shown;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.menukit.widgets.Table;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs F1-F5: the Pokédex wiki's handshake, opening, species pages, drop info and help. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PwikiTest {
    /** The server's answer for Bulbasaur: one form, one spawn, one Poké drop table (a chest, not a species drop). */
    private static final String BULBASAUR = "recv apexintegration:pwiki_species varint:%s str:cobblemon:bulbasaur bool:true "
            + "text:\"\" varint:20 varint:5120 count:1 str:Normal count:2 str:MONSTER str:GRASS varint:45 count:1 "
            + "str:special_attack varint:1 varint:2 count:0 count:0 bool:false count:2 str:cobblemon:bulbasaur str:Normal "
            + "str:cobblemon:ivysaur str:Normal count:1 varint:0 varint:1 str:level varint:16 item:empty count:0 count:0 "
            + "count:1 str:Normal str:world str:grounded str:common float:9 varint:5 varint:30 count:1 str:minecraft:plains "
            + "text:Plains count:0 count:1 str:time str:day text:\"\" count:1 str:grass double:0.5 count:1 item:minecraft:chest "
            + "text:Chest varint:1 varint:1 double:1 double:0 bool:false count:0";
    /**
     * Shared by the tests and the click helpers; the assertions inspect the screen it currently
     * holds.
     */
    private static class_310 client;
    /**
     * Set only in f2 from the species request that the open sent; f3 formats it into BULBASAUR, so
     * f3 depends on f2 having run first.
     */
    private static String bulbasaurRequest;

    @BeforeAll
    static void start() {
        // The species files are written before the game starts, so the dex knows Bulbasaur (with a
        // book drop of 1-2 at 50 percent) and Ivysaur but not Mew; f2 relies on Mew being unknown,
        // and f4 relies on the book drop.
        client = GameRun.start(dir -> {
            Path species = Files.createDirectories(dir.resolve("cobblemon/species"));
            Files.writeString(species.resolve("bulbasaur.json"), "{\"name\": \"Bulbasaur\", \"nationalPokedexNumber\": 1, "
                    + "\"primaryType\": \"grass\", \"secondaryType\": \"poison\", \"maleRatio\": 0.875, "
                    + "\"drops\": {\"entries\": [{\"item\": \"minecraft:book\", \"quantityRange\": \"1-2\", \"percentage\": 50}]}}");
            Files.writeString(species.resolve("ivysaur.json"),
                    "{\"name\": \"Ivysaur\", \"nationalPokedexNumber\": 2, \"primaryType\": \"grass\"}");
        });
        // Joining is what makes the client send its hello, which f1 waits for.
        GameRun.console("join play.lumora.example");
    }

    @Test
    @Order(1)
    void f1HelloGoesOutAfterJoinAndTheServersAnswerSetsAvailability() {
        // Forty ticks let the join settle and the hello go out; requestId=0 and flag=false mark it
        // as the first request with classic menus off.
        GameRun.tick(40);
        assertEquals("sent apexintegration:pwiki_request PwikiRequestPacket[version=3, requestId=0, what=hello, speciesId=, "
                + "flag=false]", GameRun.line("sent apexintegration:pwiki_request"));
        // Another protocol version leaves the wiki off; the expected one with enabled set turns it on.
        GameRun.console("recv apexintegration:pwiki_hello varint:2 bool:true");
        // The hello answer is checked against the protocol version: 2 leaves the wiki off, while 3
        // with the enabled flag turns it on.
        assertFalse(PwikiClient.isAvailable());
        GameRun.console("recv apexintegration:pwiki_hello varint:3 bool:true");
        assertTrue(PwikiClient.isAvailable());
        // Choosing the classic menus tells the server at once and turns the wiki off.
        UserOptions.getClientMenus().setPwikiUseClassicMenus(true);
        // A single tick is enough for the option change to resend the hello, now with flag=true
        // and still requestId 0.
        GameRun.tick(1);
        assertEquals("sent apexintegration:pwiki_request PwikiRequestPacket[version=3, requestId=0, what=hello, speciesId=, "
                + "flag=true]", GameRun.line("sent apexintegration:pwiki_request"));
        assertFalse(PwikiClient.isAvailable());
        // Turning classic menus back off makes the wiki available again after one tick.
        UserOptions.getClientMenus().setPwikiUseClassicMenus(false);
        GameRun.tick(1);
        assertTrue(PwikiClient.isAvailable());
        // Labels mark species for the browse filters.
        GameRun.console("recv apexintegration:pwiki_labels count:1 str:starter count:1 str:cobblemon:bulbasaur");
        // The labels payload maps the label "starter" to one species, so only Bulbasaur carries
        // it.
        assertTrue(PwikiDex.labelled(PwikiDex.byId("cobblemon:bulbasaur"), "starter"));
        assertFalse(PwikiDex.labelled(PwikiDex.byId("cobblemon:ivysaur"), "starter"));
    }

    @Test
    @Order(2)
    void f2OpenPacketShowsTheSpeciesSectionOrBrowsesWithANotice() {
        // Drains earlier output, so the species request read below is the one this open sent.
        GameRun.lines();
        // The fields are the kind, the species id, an empty string, the section and two flags;
        // with the last flag true, the screen reports shiny as chosen.
        GameRun.console("recv apexintegration:pwiki_open str:SPECIES str:cobblemon:bulbasaur str: str:moves bool:false bool:true");
        PwikiScreen wiki = assertInstanceOf(PwikiScreen.class, client.field_1755);
        assertEquals("cobblemon:bulbasaur", wiki.speciesId());
        assertEquals("moves", wiki.section());
        assertTrue(wiki.shinyChosen());
        // The crumb is built from the dex number padded to three digits (1 becomes #001), the name
        // and the capitalised section.
        assertEquals("#001 Bulbasaur - Moves", shown(widget("crumb", Label.class)));
        // Kept so that f3 can answer this exact request.
        bulbasaurRequest = requestId(GameRun.line("sent apexintegration:pwiki_request"), "cobblemon:bulbasaur");
        // A species this client does not know opens the browse grid with a notice.
        GameRun.console("recv apexintegration:pwiki_open str:SPECIES str:cobblemon:mew str: str: bool:false bool:false");
        wiki = assertInstanceOf(PwikiScreen.class, client.field_1755);
        assertEquals("browse", wiki.section());
        // The notice is only shown after a couple of ticks, so it is read after them.
        GameRun.tick(2);
        assertEquals("This Pokémon is not known to your game.", shown(widget("status", Status.class)));
    }

    @Test
    @Order(3)
    void f3SpeciesDataFillsThePagesAndARefusalShowsTheReason() {
        // Reopens Bulbasaur's overview; the reply below carries the id captured in f2.
        GameRun.console("recv apexintegration:pwiki_open str:SPECIES str:cobblemon:bulbasaur str: str:overview bool:false bool:false");
        GameRun.console(BULBASAUR.formatted(bulbasaurRequest));
        PwikiScreen wiki = assertInstanceOf(PwikiScreen.class, client.field_1755);
        // READY means the species payload was accepted and the pages were filled from it.
        assertEquals(LoadState.READY, wiki.load());
        assertEquals("Monster, Grass", shown(widget("egg-group", Label.class)));
        // Egg cycles show as 20, with the payload's 5120 in brackets and grouped as 5,120.
        assertEquals("20 (5,120)", shown(widget("egg-cycles", Label.class)));
        assertEquals("45", shown(widget("catch-rate", Label.class)));
        // Switching sections takes one tick before the spawn widgets exist.
        wiki.go("spawns");
        GameRun.tick(1);
        // The payload carries one spawn entry, so there is one row, and the count label reads "1
        // spawns" with no singular form.
        assertEquals(1, widget("variants", ListRows.class).count());
        assertEquals("1 spawns", shown(widget("spawn-count", Label.class)));
        // The server refuses Ivysaur: the page shows its reason.
        GameRun.lines();
        GameRun.console("recv apexintegration:pwiki_open str:SPECIES str:cobblemon:ivysaur str: str: bool:false bool:false");
        wiki = assertInstanceOf(PwikiScreen.class, client.field_1755);
        String ivysaur = requestId(GameRun.line("sent apexintegration:pwiki_request"), "cobblemon:ivysaur");
        // The bool after the species id is false, and the text field carries the reason; the
        // counts that follow are all zero.
        GameRun.console("recv apexintegration:pwiki_species varint:" + ivysaur + " str:cobblemon:ivysaur bool:false "
                + "text:\"Not on this server\" varint:0 varint:0 count:0 count:0 count:0 count:0");
        // FAILED comes from the refusal itself, and the screen shows the server's text in its
        // status.
        assertEquals(LoadState.FAILED, wiki.load());
        assertEquals("Not on this server", shown(widget("status", Status.class)));
        // Coming back to the page does not ask again; its Retry does.
        GameRun.lines();
        // Returning to a section whose load failed does not resend by itself; the null line below
        // proves that no request went out.
        wiki.go("overview");
        GameRun.tick(1);
        assertNull(GameRun.line("sent apexintegration:pwiki_request"));
        assertTrue(widget("retry", Widget.class).visible);
        // The click lands on Retry's centre and must produce a fresh Ivysaur species request;
        // requestId fails the test if none is found.
        click(widget("retry", Widget.class));
        requestId(GameRun.line("sent apexintegration:pwiki_request"), "cobblemon:ivysaur");
    }

    @Test
    @Order(4)
    void f4AKnownDropAsksForItsDropInfoAndAnyOtherItemDoesNot() {
        // Opens the drops section for Bulbasaur directly, so the test does not depend on the
        // earlier screen.
        client.method_1507(PwikiScreen.species(PwikiDex.byId("cobblemon:bulbasaur"), "", "drops"));
        GameRun.tick(2);
        GameRun.lines();
        // The click goes to the horizontal middle of the vanilla drop list, 10 units below its
        // top, where the book entry from the species file sits.
        Widget vanilla = widget("vanilla", ListRows.class);
        click(vanilla.x + vanilla.w / 2.0, vanilla.y + 10);
        // A known species drop becomes a dropinfo command with the item quoted, then the species,
        // the section and the form.
        assertEquals("sent command dropinfo \"minecraft:book\" cobblemon:bulbasaur drops Normal", GameRun.line("sent command"));
        // The chest in the server's drop table is no species drop: no command.
        Table table = widget("drop-table", Table.class);
        // This clicks 23 units below the table's top, on the chest row of the server's drop table,
        // which is not one of the species' own drops.
        click(table.x + table.w / 2.0, table.y + 14 + 9);
        assertNull(GameRun.line("sent command"));
    }

    @Test
    @Order(5)
    void f5InfoShowsTheHelpOrAsksTheServerForMegaHelp() {
        // On a species page, the info button shows local help text in the status line.
        click(widget("info", Widget.class));
        assertEquals("Look up any Pokémon: stats, spawns, evolutions, moves and drops.", shown(widget("status", Status.class)));
        // On the alternate-forms grid, mega lines sent with the profile levels make it a server action.
        GameRun.console("recv apexintegration:profile_hello varint:8 bool:true");
        // With the first flag true the browse grid opens on alternate forms, where info behaves
        // differently.
        GameRun.console("recv apexintegration:pwiki_open str:BROWSE str: str: str: bool:true bool:false");
        GameRun.lines();
        click(widget("info", Widget.class));
        // The first info click here asks the profile module for levels instead of showing help;
        // its request id is captured for the reply.
        Matcher asked = Pattern.compile("requestId=(\\d+), what=levels").matcher(GameRun.line("sent apexintegration:profile_request"));
        assertTrue(asked.find());
        // One level record, repeated three times in the reply, followed by the mega line keyed
        // pwiki:mega.
        String level = " str:x varint:1 varint:1 varint:0 varint:10 varint:0";
        GameRun.console("recv apexintegration:profile_levels varint:" + asked.group(1) + level + level + level
                + " count:0 count:1 str:pwiki:mega count:1 text:\"Megas need a Mega Bracelet.\"");
        // Once the mega help line is known, the same button sends a profile action with
        // action=WIKI and arg=mega.
        click(widget("info", Widget.class));
        String sent = GameRun.line("sent apexintegration:profile_action");
        assertNotNull(sent);
        assertTrue(sent.contains("action=WIKI") && sent.contains("arg=mega"), sent);
    }

    /**
     * Returns the id of the species request for the given species; String.valueOf turns a missing
     * line into "null", so the assertion fails with a message instead of a NullPointerException.
     */
    private static String requestId(String sent, String species) {
        Matcher m = Pattern.compile("requestId=(\\d+), what=species, speciesId=" + species).matcher(String.valueOf(sent));
        assertTrue(m.find(), sent);
        return m.group(1);
    }

    private static void click(Widget widget) {
        // Clicks the centre of the widget, in canvas coordinates.
        click(widget.x + widget.w / 2.0, widget.y + widget.h / 2.0);
    }

    private static void click(double x, double y) {
        MenuScreen screen = (MenuScreen) client.field_1755;
        // Canvas coordinates are converted to GUI coordinates before both mouse calls at the same
        // point.
        screen.method_25402(screen.canvas().toGuiX(x), screen.canvas().toGuiY(y), 0);
        screen.method_25406(screen.canvas().toGuiX(x), screen.canvas().toGuiY(y), 0);
        // One tick lets the screen react to the click before the caller asserts.
        GameRun.tick(1);
    }
}
