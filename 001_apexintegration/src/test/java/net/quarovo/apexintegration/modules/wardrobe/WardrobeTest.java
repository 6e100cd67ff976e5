/*
 * Runs eleven ordered jobs against the wardrobe menu: each one either opens the menu or sends it
 * server packets through GameRun.console("recv ..."), drives it through MenuDriver, and then
 * checks the widgets shown and the request or action lines the client logs. The jobs share state
 * that carries over: the static client, the open screen, the wardrobe cache and the log, which
 * GameRun.lines() hands back and clears. everything() fills the cache that later jobs read, and d3
 * calls it twice. Helpers build packet token strings (catalog, entry, state, balloon), find
 * widgets and cards, read private text fields by reflection, and answer each logged action by its
 * request id.
 */
package net.quarovo.apexintegration.modules.wardrobe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.menukit.MenuDriver;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.menukit.widgets.TextField;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.wardrobe.ui.WardrobeScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs D1-D11: the wardrobe, played by the stand-in server console (recv) and driven by the DevDriver (open, tap,
 * click, shot); each job checks what the menu shows and the payload it sends back.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WardrobeTest {
    /**
     * The uuid sent in the player's own state, outfits and collections packets, and expected as
     * target= in every own request line; any other uuid counts as another player.
     */
    private static final String SELF = "00000000-0000-0000-0000-000000000000";
    /**
     * The prefix of each logged action line; the request id follows it, so helpers match this
     * prefix plus an action= fragment and read the id separately.
     */
    private static final String SENT = "sent apexintegration:wardrobe_action WardrobeActionPacket[requestId=";
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start();
        GameRun.console("join play.lumora.example");
    }

    /**
     * The order matters: d3 fills the cache through everything(), and d4 to d9 pick cards and read
     * counts from that data.
     */
    @Test
    @Order(1)
    void d1HelloReportsTheMenuModeAndAgainWhenItFlips() {
        // Waits 45 ticks for the first hello, which must match exactly, including requestId=0,
        // target SELF and the mode arg wardrobe.
        GameRun.tick(45);
        assertTrue(GameRun.lines().contains("sent apexintegration:wardrobe_request WardrobeRequestPacket[requestId=0, "
                + "what=hello, cosmeticType=, target=" + SELF + ", arg=wardrobe]"));
        // Switching to classic menus sends a fresh hello with arg=classic and makes the wardrobe
        // unavailable; switching back restores both.
        UserOptions.getClientMenus().setWardrobeUseClassicMenus(true);
        GameRun.tick(1);
        assertTrue(GameRun.lines().stream().anyMatch(l -> l.contains("what=hello") && l.endsWith("arg=classic]")));
        assertFalse(WardrobeClient.isAvailable());
        UserOptions.getClientMenus().setWardrobeUseClassicMenus(false);
        GameRun.tick(1);
        assertTrue(GameRun.lines().stream().anyMatch(l -> l.contains("what=hello") && l.endsWith("arg=wardrobe]")));
        assertTrue(WardrobeClient.isAvailable());
    }

    @Test
    @Order(2)
    void d2OpenPacketOpensTheWardrobeOnItsPage() {
        // Page COLLECTIONS, empty type, tab and id, -1, then another player's uuid and name: the
        // screen opens in view mode, titled with that name.
        GameRun.console("recv apexintegration:wardrobe_open str:COLLECTIONS str: str: str: varint:-1 uuid:"
                + "11111111-2222-3333-4444-555555555555 str:Alex");
        WardrobeScreen other = assertInstanceOf(WardrobeScreen.class, client.field_1755);
        assertTrue(other.viewMode());
        assertEquals("Alex's wardrobe", shown(widget("title", Label.class)));
        assertEquals("collections", current());
        // An unknown cosmetic type gives no page, so the own wardrobe opens where it was left.
        GameRun.console("recv apexintegration:wardrobe_open str:TYPE str:HATS str: str: varint:-1 uuid:" + SELF + " str:");
        WardrobeScreen own = assertInstanceOf(WardrobeScreen.class, client.field_1755);
        assertFalse(own.viewMode());
        assertEquals("Wardrobe", shown(widget("title", Label.class)));
        assertEquals("outfits", current());
        // Opening the own wardrobe asks for the outfits page with empty type and arg.
        assertTrue(asked(GameRun.lines(), "outfits", "", ""));
        // A known type with a tab and a cosmetic id opens the headwear page and records the tab in
        // that page's memory.
        GameRun.console("recv apexintegration:wardrobe_open str:TYPE str:HEADWEAR str:earnable str:tophat varint:-1 uuid:"
                + SELF + " str:");
        assertEquals("headwear", current());
        assertEquals("earnable", assertInstanceOf(WardrobeScreen.class, client.field_1755).memory("headwear").tab);
    }

    @Test
    @Order(3)
    void d3CataloguesAndStatesFillTheCards() {
        // Opens the headwear page before the catalogue arrives; the cards fill in once
        // everything() supplies the data.
        drive("wardrobe headwear");
        // Half a catalogue is never shown, and a part of another version or type is dropped.
        GameRun.console(catalog("HEADWEAR", 2, 0, 2, entry("tophat", "Top Hat", 1, "turtle_helmet", "")));
        GameRun.console(catalog("HATS", 2, 1, 2, entry("crown", "Crown", 0, "chest", "")));
        GameRun.console(catalog("HEADWEAR", 9, 1, 2, entry("crown", "Crown", 0, "chest", "")));
        assertNull(WardrobeCache.catalog(WardrobeType.HEADWEAR));
        // The matching second part of version 2; everything() then sends a one-part catalogue of
        // the same version holding both entries.
        GameRun.console(catalog("HEADWEAR", 2, 1, 2, entry("crown", "Crown", 0, "chest", "")));
        everything();
        GameRun.tick(2);
        // Two cards from the catalogue; the HEADWEAR state in everything() owns only tophat,
        // giving the 1 of 2 count.
        assertEquals(2, widget("grid", CardGrid.class).count());
        assertEquals("1 of 2 unlocked", shown(widget("info-text", Label.class)));
        assertEquals("/  Headwear  /  Earnable", shown(widget("crumb", Label.class)));
        drive("shot d3-headwear");
        // An invalidation drops the catalogue and the profile: both are asked for again.
        GameRun.lines();
        GameRun.console("recv apexintegration:wardrobe_invalidate long:3 count:1 str:HEADWEAR");
        GameRun.tick(2);
        List<String> lines = GameRun.lines();
        assertTrue(asked(lines, "catalog", "HEADWEAR", ""), lines::toString);
        assertTrue(asked(lines, "profile", "", ""), lines::toString);
        // Refills the dropped catalogue and profile so that the later jobs find the headwear data
        // again.
        everything();
    }

    @Test
    @Order(4)
    void d4EquipUnequipRecolourFavouriteAndHide() {
        drive("wardrobe headwear");
        // tophat is the equipped id in the HEADWEAR state, so its main button offers Unequip.
        card("Top Hat", false);
        assertEquals("Unequip", label("main"));
        drive("tap main");
        // Left unanswered so that the refusal below can carry this line's request id.
        String unequip = unanswered("UNEQUIP, cosmeticType=HEADWEAR, id=tophat, arg=, slot=0, flag=false]");
        // A refused action shows the server's reason in the status line.
        GameRun.console("recv apexintegration:wardrobe_result varint:" + requestId(unequip) + " bool:false text:\"Not now\"");
        assertEquals("Not now", shown(widget("status", Status.class)));
        // square stars the selected cosmetic (flag=true) and shown hides the whole type; neither
        // carries an id for HIDE_TYPE.
        drive("tap square");
        sent("FAVOURITE, cosmeticType=HEADWEAR, id=tophat, arg=, slot=0, flag=true]");
        drive("tap shown");
        sent("HIDE_TYPE, cosmeticType=HEADWEAR, id=, arg=, slot=0, flag=true]");
        // The worn colour swatch opens the colour picker; a shade and confirm recolour it.
        drive("tap colour");
        Widget dialog = screen().popups().top().root;
        Widget shade = Ui.search(dialog, "shades", Widget.class);
        // The second swatch of the shades group; #AA0000, the second colour of the profile's Reds
        // palette, is what the recolour sends.
        Widget dark = ((net.quarovo.apexintegration.modules.menukit.core.WidgetGroup) shade).children().get(1);
        // Clicks at the centre of the widget, as the other popup clicks do.
        drive("click " + (dark.x + dark.w / 2) + " " + (dark.y + dark.h / 2), "shot d4-colour");
        Button confirm = Ui.search(dialog, "colour-confirm", Button.class);
        drive("click " + (confirm.x + confirm.w / 2) + " " + (confirm.y + confirm.h / 2));
        sent("RECOLOUR, cosmeticType=HEADWEAR, id=tophat, arg=#AA0000, slot=0, flag=false]");
        // A locked cosmetic cannot be equipped; right-click still stars it.
        card("Crown", false);
        assertFalse(widget("main", Button.class).enabled);
        // The second argument true makes card() add the right-click flag to its click.
        card("Crown", true);
        sent("FAVOURITE, cosmeticType=HEADWEAR, id=crown, arg=, slot=0, flag=true]");
    }

    @Test
    @Order(5)
    void d5OutfitsWearRenameAndSetASlot() {
        // The outfits packet in everything() saves Party in slot 0 and Crowned in slot 1; Party
        // holds tophat in the #FF0000 colour.
        drive("wardrobe outfits");
        assertEquals("2 of 3 outfits saved   ·   Wearing Party", shown(widget("info-text", Label.class)));
        card("Crowned", false);
        assertEquals("Wear outfit", label("main"));
        drive("tap main");
        // Wearing Crowned sends its slot, 1, and no cosmetic fields.
        sent("OUTFIT_WEAR, cosmeticType=, id=, arg=, slot=1, flag=false]");
        drive("tap rename");
        Widget dialog = screen().popups().top().root;
        TextField field = Ui.search(dialog, "rename-field", TextField.class);
        Button confirm = Ui.search(dialog, "rename-confirm", Button.class);
        // A name over the server's cap (16) cannot be confirmed.
        field.edit("A very long outfit name", 0);
        assertFalse(confirm.enabled);
        // Spaces are trimmed before sending: the rename goes out as Gala.
        field.edit("  Gala ", 0);
        drive("click " + (confirm.x + confirm.w / 2) + " " + (confirm.y + confirm.h / 2));
        // The 16 in the outfits packet from everything() matches the cap noted above.
        sent("OUTFIT_RENAME, cosmeticType=, id=, arg=Gala, slot=1, flag=false]");
        // A slot of an outfit card picks a piece on its type's page.
        drive("tap slot-0");
        assertEquals("headwear", current());
        assertEquals("Pick a Head for Party", shown(widget("info-text", Label.class)));
        // Only owned pieces are offered; a dyeable one asks for its colour first (confirmed at the default here).
        card("Top Hat", false);
        Button confirm2 = Ui.search(screen().popups().top().root, "colour-confirm", Button.class);
        drive("click " + (confirm2.x + confirm2.w / 2) + " " + (confirm2.y + confirm2.h / 2));
        // The default colour is sent as an empty arg, and the screen returns to the outfits page.
        sent("OUTFIT_SET, cosmeticType=HEADWEAR, id=tophat, arg=, slot=0, flag=false]");
        assertEquals("outfits", current());
        // With the same trailing 1 that card() uses for a right-click, the slot is cleared instead
        // of picked.
        drive("tap slot-0 1");
        sent("OUTFIT_CLEAR, cosmeticType=HEADWEAR, id=, arg=, slot=0, flag=false]");
    }

    @Test
    @Order(6)
    void d6CollectionsShowProgressAndOpenASet() {
        drive("wardrobe collections");
        // Winter and Summer from the collections packet; Winter is shown in the side pane with
        // 2/2.
        assertEquals(2, widget("grid", CardGrid.class).count());
        assertEquals("Winter", shown(widget("pane-name", Label.class)));
        assertEquals("2/2", shown(widget("pane-owned", Label.class)));
        // Another player's collections do not touch the player's own.
        GameRun.console("recv apexintegration:wardrobe_collections uuid:11111111-2222-3333-4444-555555555555 count:0");
        assertEquals(2, widget("grid", CardGrid.class).count());
        // The main button opens the Winter set; its grid lists the set's two cosmetics,
        // HEADWEAR:tophat and HEADWEAR:crown.
        drive("shot d6-collections", "tap main");
        assertEquals("collection-cosmetics", current());
        assertEquals("Back to Seasons", shown(widget("back", net.quarovo.apexintegration.modules.menukit.widgets.Link.class)));
        assertEquals(2, widget("grid", CardGrid.class).count());
    }

    @Test
    @Order(7)
    void d7TitlesApplyClearDeleteAndGradients() {
        drive("wardrobe titles");
        // champ is the first id in the titles packet and Champion shows Remove, so clearing sends
        // no id.
        card("Champion", false);
        assertEquals("Remove", label("main"));
        drive("tap main");
        sent("TITLE_CLEAR, cosmeticType=TITLES, id=, arg=, slot=0, flag=false]");
        card("Rookie", false);
        drive("tap bold", "tap main");
        // After bold is tapped, the apply carries a non-empty arg; only its prefix is fixed here.
        assertFalse(sent("TITLE_APPLY, cosmeticType=TITLES, id=rookie, arg=").contains("arg=,"));
        // Only a custom title can be deleted, after a confirmation.
        card("MyTitle", false);
        drive("tap delete");
        Widget dialog = screen().popups().top().root;
        Button yes = Ui.search(dialog, "confirm", Button.class);
        drive("click " + (yes.x + yes.w / 2) + " " + (yes.y + yes.h / 2));
        // MyTitle is the entry marked custom in the titles packet, and its delete sends the title
        // id itself.
        sent("TITLE_DELETE, cosmeticType=TITLES, id=MyTitle, arg=, slot=0, flag=false]");
        drive("tap titles", "shot d7-titles");
        Widget tabs = widget("tabs", net.quarovo.apexintegration.modules.menukit.widgets.Tabs.class);
        // 128 pixels in from the tab strip's left edge, on the tab where the Sunset gradient card
        // is found.
        drive("click " + (tabs.x + 128) + " " + (tabs.y + 7));
        card("Sunset", true);
        sent("FAVOURITE, cosmeticType=TITLE_GRADIENTS, id=sunset, arg=, slot=0, flag=true]");
    }

    @Test
    @Order(8)
    void d8SendEmojisAndEmotes() {
        drive("wardrobe emojis");
        // Cards can match on their line label, as with :wave:; only wave is owned in the EMOJIS
        // state, so grin's main button is disabled.
        card(":wave:", false);
        drive("tap main");
        sent("SEND_EMOJI, cosmeticType=EMOJIS, id=wave, arg=, slot=0, flag=false]");
        card(":grin:", false);
        assertFalse(widget("main", Button.class).enabled);
        drive("tap emotes");
        // The emote's optional target, typed into the pane's player field.
        widget("emote-target", net.quarovo.apexintegration.modules.menukit.widgets.SearchField.class).edit("Alex", 4);
        // The first click closes the (empty) suggestion list.
        drive("shot d8-emotes", "tap main", "wait 1", "tap main");
        sent("SEND_EMOTE, cosmeticType=EMOTES, id=hug, arg=Alex, slot=0, flag=false]");
    }

    @Test
    @Order(9)
    void d9JoinAndQuitMessages() {
        drive("wardrobe joinquit");
        // Hello is owned but not equipped in the JOIN_MESSAGES state, so the main button offers to
        // use it on join.
        card("Hello", false);
        assertEquals("Use on join", label("main"));
        // A second press while the first waits for the server sends nothing more.
        drive("tap main", "wait 1", "tap main");
        List<String> lines = GameRun.lines();
        // Exactly one EQUIP line, even though the button was pressed twice.
        assertEquals(1, lines.stream().filter(l -> l.startsWith(SENT) && l.contains("action=EQUIP")).count(), lines::toString);
        // Answers that single action line so that the later presses are not held back by a busy
        // request.
        GameRun.console("recv apexintegration:wardrobe_result varint:" + requestId(lines.stream()
                .filter(l -> l.startsWith(SENT)).findFirst().orElseThrow()) + " bool:true text:");
        card("Bye", false);
        drive("tap main", "shot d9-joinquit");
        // bye is the equipped quit message, so its main button unequips it.
        sent("UNEQUIP, cosmeticType=QUIT_MESSAGES, id=bye, arg=, slot=0, flag=false]");
    }

    @Test
    @Order(10)
    void d10BalloonDataIsCachedForItsRequest() {
        GameRun.lines();
        // Asks for the red balloon directly, without a screen; the request line carries red as its
        // arg.
        WardrobeNet.request("balloon", null, WardrobeCache.SELF, "red");
        assertTrue(asked(GameRun.lines(), "balloon", "", "red"));
        // A balloon nobody asked for is kept but answers no request.
        GameRun.console(balloon("blue"));
        assertNotNull(WardrobeCache.balloon("blue"));
        // Receiving blue does not finish the red request, which is still loading until its own
        // data comes.
        assertEquals(LoadState.LOADING, WardrobeNet.state("balloon", null, WardrobeCache.SELF, "red"));
        GameRun.console(balloon("red"));
        // The red balloon data holds two bones, the number built by balloon().
        assertEquals(2, WardrobeCache.balloon("red").bones().size());
        assertEquals(LoadState.READY, WardrobeNet.state("balloon", null, WardrobeCache.SELF, "red"));
    }

    @Test
    @Order(11)
    void d11InfoSettingsAndLeavingAView() throws IOException {
        drive("wardrobe headwear");
        drive("tap info");
        sent("INFO, cosmeticType=, id=, arg=, slot=0, flag=false]");
        boolean spin = UserOptions.getClientMenus().wardrobeSpinIcons();
        // The wait lets the settings popup open before the shot and the checkbox lookup.
        drive("tap settings", "wait 1", "shot d11-settings");
        Widget box = Ui.all(screen().popups().top().root, net.quarovo.apexintegration.modules.menukit.widgets.Checkbox.class)
                .getFirst();
        // The first checkbox in the popup toggles spinning icons; the next two checks read the
        // option in memory and then the saved config file.
        drive("click " + (box.x + box.w / 2) + " " + (box.y + box.h / 2));
        assertEquals(!spin, UserOptions.getClientMenus().wardrobeSpinIcons());
        // The pattern allows any spacing around the colon, so only the key and the new boolean
        // value must match.
        assertTrue(Pattern.compile("\"wardrobeSpinIcons\"\\s*:\\s*" + !spin)
                .matcher(Files.readString(GameRun.GAME_DIR.resolve("config/northwind_integration.json"))).find());
        // Leaving another player's wardrobe asks for the player's own profile again.
        GameRun.console("recv apexintegration:wardrobe_open str:OUTFITS str: str: str: varint:-1 uuid:"
                + "11111111-2222-3333-4444-555555555555 str:Alex");
        // Clears the log so that the profile request checked below must come from closing the
        // view.
        GameRun.lines();
        // Escape leaves the view and closes the screen, and the profile is then asked for again.
        drive("key escape");
        assertNull(client.field_1755);
        assertTrue(asked(GameRun.lines(), "profile", "", ""));
    }

    // ---- the server's data ----

    /** Profile, outfits, the other catalogues and states, titles and collections. */
    private static void everything() {
        // Each packet is a run of typed tokens; count:N is followed by N groups of tokens, as
        // state() and catalog() show. Packets with spaces in a value quote it.
        GameRun.console("recv apexintegration:wardrobe_profile varint:1500 varint:4 varint:2 text:\"Level 4\" varint:1000 "
                + "varint:2000 varint:5 varint:12 double:0.5 count:0 varint:3 text: text: str:P count:1 str:Reds str:#FF0000 "
                + "count:2 str:#FF0000 str:#AA0000 count:1 str:Gold str:gold varint:16766720 varint:2 str:T str:S count:1 "
                + "str:HEADWEAR:crown count:0 count:0 item:minecraft:turtle_helmet");
        // A single-part catalogue, version 2, holding both headwear entries; tophat has flags 1
        // and crown 0.
        GameRun.console(catalog("HEADWEAR", 2, 0, 1, entry("tophat", "Top Hat", 1, "turtle_helmet", ""),
                entry("crown", "Crown", 0, "chest", "")));
        GameRun.console(state("HEADWEAR", "tophat", "#FF0000", "tophat"));
        // These four types get a catalogue with no entries and a state that owns nothing, so their
        // pages still have data to show.
        for (String type : List.of("BODYWEAR", "HELD_ITEMS", "BALLOONS", "PINS")) {
            GameRun.console(catalog(type, 1, 0, 1));
            GameRun.console(state(type, "", ""));
        }
        GameRun.console("recv apexintegration:wardrobe_outfits uuid:" + SELF + " varint:3 varint:3 varint:16 count:2 "
                + "varint:0 str:Party str:tophat str:#FF0000 str: str: str: str: str: str: str: "
                + "varint:1 str:Crowned str:crown str: str: str: str: str: str: str: str: "
                + "count:1 varint:5 varint:20 text:\"Style level \"");
        GameRun.console(catalog("EMOJIS", 1, 0, 1, entry("wave", "Wave", 8, "", "W"), entry("grin", "Grin", 0, "", "G")));
        GameRun.console(state("EMOJIS", "", "", "wave"));
        GameRun.console(catalog("EMOTES", 1, 0, 1, entry("hug", "Hug", 0, "", "", "%source% hugs %target%", "%target% smiles")));
        GameRun.console(state("EMOTES", "", "", "hug"));
        GameRun.console(catalog("TITLES", 1, 0, 1, entry("champ", "Champion", 0, "", ""), entry("rookie", "Rookie", 0, "", "")));
        GameRun.console(state("TITLES", "", "", "champ", "rookie"));
        GameRun.console(state("TITLE_GRADIENTS", "", "", "sunset"));
        GameRun.console(catalog("JOIN_MESSAGES", 1, 0, 1, entry("hello", "Hello", 0, "", "", "%player% walked in")));
        GameRun.console(state("JOIN_MESSAGES", "", "", "hello"));
        GameRun.console(catalog("QUIT_MESSAGES", 1, 0, 1, entry("bye", "Bye", 0, "", "", "%player% waved goodbye")));
        GameRun.console(state("QUIT_MESSAGES", "bye", "", "bye"));
        GameRun.console("recv apexintegration:wardrobe_titles str:champ str: count:2 str:champ str:earnable bool:false "
                + "bool:false text:Champion str:MyTitle str:custom bool:false bool:true text:MyTitle count:1 str:sunset count:1 "
                + "str:sunset text:Sunset count:2 varint:16733525 varint:16755200 count:1 str:orange varint:3");
        GameRun.console("recv apexintegration:wardrobe_collections uuid:" + SELF + " count:1 str:seasons text:Seasons "
                + "item:minecraft:chest varint:10 varint:40 count:2 str:winter text:Winter item:minecraft:turtle_helmet str: "
                + "varint:1 str:1 count:1 text:\"Cold gear\" count:0 varint:2 varint:2 varint:10 varint:10 varint:5 "
                + "long:1700000000000 long:0 count:2 str:HEADWEAR:tophat str:HEADWEAR:crown str:summer text:Summer "
                + "item:minecraft:chest str: varint:1 str:2 count:0 count:0 varint:0 varint:3 varint:0 varint:30 varint:0 "
                + "long:0 long:0 count:0");
        // Two ticks let the client take in all the packets before the caller checks widgets.
        GameRun.tick(2);
    }

    /** One catalogue entry: id, name, flags, icon item, glyph and chat lines; tier 3, one "earnable" category. */
    private static String entry(String id, String name, int flags, String icon, String glyph, String... lines) {
        // The varint after the display fields is 1 for crown and 3 for every other id; an empty
        // icon writes item:empty. Names are quoted so that spaces survive.
        StringBuilder out = new StringBuilder("str:" + id + " text:\"" + name + "\" str:\"" + name + "\" str: str:earnable "
                + "str: text: varint:" + (id.equals("crown") ? 1 : 3) + " double:0.5 varint:" + flags + " long:0 str:#FF0000 "
                + "varint:5 item:" + (icon.isEmpty() ? "empty" : "minecraft:" + icon) + " str:\"" + glyph + "\" count:0 count:"
                + lines.length);
        // Each chat line becomes one quoted text token, after the count:N that the string above
        // ends with.
        for (String line : lines) out.append(" text:\"").append(line).append('"');
        return out.append(" count:0").toString();
    }

    /**
     * Version, part and parts decide whether the client keeps a part: d3 shows that parts of
     * another type or version are dropped, and a catalogue is shown only once all its parts are
     * in.
     */
    private static String catalog(String type, long version, int part, int parts, String... entries) {
        // With no entries the string ends in count:0 and a trailing space, as the four empty types
        // in everything() send.
        return "recv apexintegration:wardrobe_catalog str:" + type + " long:" + version + " varint:" + part + " varint:"
                + parts + " varint:7 count:1 str:earnable text:Earnable str: bool:false bool:false bool:true bool:false "
                + "count:1 str:earnable count:1 str:earnable count:" + entries.length + " " + String.join(" ", entries);
    }

    /** A state of the player's own: equipped id and hex, then the owned ids. */
    private static String state(String type, String equipped, String hex, String... owned) {
        // The uuid is always SELF, so every state built here belongs to the player's own wardrobe.
        StringBuilder out = new StringBuilder("recv apexintegration:wardrobe_state uuid:" + SELF + " str:" + type
                + " count:" + owned.length);
        // Each owned id is followed by the same timestamp and a false flag.
        for (String id : owned) out.append(" str:").append(id).append(" long:1700000000000 bool:false");
        // The owned count appears a second time as a varint after the equipped id and hex.
        return out.append(" count:0 str:").append(equipped).append(" str:").append(hex).append(" bool:false varint:")
                .append(owned.length).append(" varint:2 count:0").toString();
    }

    private static String balloon(String id) {
        // The item groups are fixed, so every balloon built here carries the same data whatever
        // its id.
        return "recv apexintegration:wardrobe_balloon str:" + id + " bool:true double:0 double:2.5 double:0 float:0.5 "
                + "bool:true float:1 float:0.2 count:2 item:minecraft:chest item:minecraft:tnt varint:1 count:2 float:1 float:0";
    }

    // ---- driving ----

    /** The request line for what was asked about the player's own wardrobe, whatever its request id. */
    private static boolean asked(List<String> lines, String what, String type, String arg) {
        // Only the tail after the request id is fixed, so the check holds whatever id the client
        // gave the request.
        String tail = "what=" + what + ", cosmeticType=" + type + ", target=" + SELF + ", arg=" + arg + "]";
        return lines.stream().anyMatch(l -> l.startsWith("sent apexintegration:wardrobe_request ") && l.endsWith(tail));
    }

    private static void drive(String... lines) {
        // Each batch is followed by two ticks, so the screen is up to date before the caller's
        // assertions.
        MenuDriver.drive(lines);
        GameRun.tick(2);
    }

    private static WardrobeScreen screen() {
        // Fails the test unless the wardrobe screen is the open screen.
        return assertInstanceOf(WardrobeScreen.class, client.field_1755);
    }

    private static <W extends Widget> W widget(String id, Class<W> type) {
        // Searches the open screen's whole widget tree; a miss fails with the type and id.
        W found = Ui.search(screen().ui().root(), id, type);
        assertNotNull(found, "no " + type.getSimpleName() + " #" + id);
        return found;
    }

    /** The page the wardrobe shows. */
    private static String current() {
        // Reads the screen's private current field by reflection; any reflection failure becomes
        // an AssertionError.
        try {
            Field field = WardrobeScreen.class.getDeclaredField("current");
            field.setAccessible(true);
            return (String) field.get(screen());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks (or right-clicks) the grid's card whose name label shows the text. */
    private static void card(String name, boolean right) {
        // A card matches if its name label shows the text, or if its line label is visible and
        // shows it; && binds tighter than ||, so the visibility check applies only to the line.
        for (Widget child : ((net.quarovo.apexintegration.modules.menukit.core.WidgetGroup) widget("grid", CardGrid.class))
                .children()) {
            Label label = child instanceof Card card ? Ui.search(card, "name", Label.class) : null;
            Label line = child instanceof Card card ? Ui.search(card, "line", Label.class) : null;
            if (label != null && shown(label).equals(name) || line != null && line.visible && shown(line).equals(name)) {
                // Clicks at the card's horizontal centre, 5 pixels below its top edge, adding 1
                // for a right-click.
                drive("click " + (child.x + child.w / 2) + " " + (child.y + 5) + (right ? " 1" : ""));
                return;
            }
        }
        // Reached only when no card in the grid matches.
        throw new AssertionError("no card " + name);
    }

    private static String label(String buttonId) {
        return shown(widget(buttonId, Button.class));
    }

    /** The action line sent since the last look, which must end as given; the server then accepts it quietly. */
    private static String sent(String rest) {
        String line = unanswered(rest);
        // Accepts the action at once with an empty text, so that the wardrobe is free for the next
        // action; d9 shows a pending request blocks a second send.
        GameRun.console("recv apexintegration:wardrobe_result varint:" + requestId(line) + " bool:true text:");
        return line;
    }

    /** The action line sent since the last look, left busy until the test answers it. */
    private static String unanswered(String rest) {
        // Reading the log clears it, so a second call for the same action finds nothing.
        List<String> lines = GameRun.lines();
        // Takes the first matching line; the rest fragment covers everything after action=, up to
        // the closing bracket.
        return lines.stream().filter(l -> l.startsWith(SENT) && l.contains("action=" + rest)).findFirst()
                .orElseThrow(() -> new AssertionError("no action " + rest + " in " + lines));
    }

    private static int requestId(String line) {
        // Only the digits right after requestId= are read.
        Matcher m = Pattern.compile("requestId=(\\d+)").matcher(line);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The text a label, button or status line shows. */
    private static String shown(Widget widget) {
        // Walks from the widget's class up through its superclasses, trying a field named text and
        // then one named label in each class.
        for (Class<?> type = widget.getClass(); type != null; type = type.getSuperclass()) {
            for (String name : List.of("text", "label")) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    Object value = field.get(widget);
                    // A null value gives an empty string; a value of another type does not end the
                    // search, which goes on to the next name or superclass.
                    if (value == null || value instanceof class_2561) return value == null ? "" : ((class_2561) value).getString();
                } catch (NoSuchFieldException e) {
                    // next name
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // No class in the chain had a text or label field holding null or a class_2561.
        throw new AssertionError("no text on " + widget);
    }
}
