/*
 * Plays the server side of the profile protocol against a running client. It feeds payloads as
 * 'recv' console lines, clicks menukit widgets on the ProfileScreen, and checks the packets the
 * client prints as 'sent' lines. Tests run in @Order over one joined session, and each starts from
 * the page and data the previous one left, so they cannot be reordered. Each reply must carry the
 * request id the client used, and asked() reads it from the last printed request for that data
 * kind. last() keeps every line read in SEEN, so earlier lines stay searchable after
 * GameRun.lines() has returned them.
 */
package net.quarovo.apexintegration.modules.profile;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.shown;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.menukit.MenuDriver;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.profile.ui.ProfileScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs E1-E11: the profile handshake, the profile menu and its pages, driven by the server's payloads and clicks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProfileTest {
    /**
     * The UUID the client names as target in its own hello request; payloads about the local
     * player use it.
     */
    private static final String SELF = "00000000-0000-0000-0000-000000000000";
    /**
     * Another player, whose profile the server opens in e2 and e3.
     */
    private static final String ASH = "22222222-2222-2222-2222-222222222222";
    /** A profile_overview answer after its request id: %s name, %s self, %s party note, %s bio. */
    private static final String OVERVIEW = "recv apexintegration:profile_overview varint:%d uuid:" + ASH
            + " str:%s bool:%s text:%s str:\"\" str:\"\" text:Trainer count:0 str:\"\" str:ONLINE str:5m count:0 count:0"
            + " count:1 str:money str:$ text:Money double:1500 str:\"\" str:10h str:\"Jan 1st\" str:1h str:2h str:3h count:0"
            + " text:\"\" text:\"\" text:\"\" str:\"\" varint:0 varint:0 bool:false varint:0 count:0 count:0 count:0 varint:0"
            + " varint:0 count:0 bool:false count:0 bool:false count:0 count:0 bool:true bool:false bool:false text:%s"
            + " text:\"\" str:\"\" bool:false str:%s text:%s varint:120 text:\"\" text:\"\" item:empty item:empty";
    /**
     * Only the request id is filled in. The two badges it lists are Winner and Streaker, which e4
     * selects in that order.
     */
    private static final String BADGES = "recv apexintegration:profile_badges varint:%d str:pvp count:1 str:pvp text:PvP"
            + " bool:false varint:0 varint:2 varint:10 varint:100 count:2 str:wins text:Winner item:minecraft:diamond_sword"
            + " varint:1 varint:2 long:0 bool:false varint:4 varint:10 count:1 text:\"Win 10 battles\" count:0 varint:25"
            + " varint:10 varint:35 str:streak text:Streaker item:minecraft:trident varint:0 varint:3 long:0 bool:true"
            + " varint:0 varint:5 count:0 count:0 varint:10 varint:0 varint:60 count:2 str:bronze text:Bronze str:silver"
            + " text:Silver varint:3 count:1 str:pvp:wins";
    /**
     * Every line read so far, oldest first; last() scans it from the end.
     */
    private static final List<String> SEEN = new ArrayList<>();
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start();
        GameRun.console("join play.lumora.example");
        // The ticks give the client time to send its hello request, which e1 checks without
        // sending anything first.
        GameRun.tick(45);
    }

    @Test
    @Order(1)
    void e1HelloAnswerGatesTheMenu() {
        // The opening hello carries requestId 0 and arg 'screen'.
        assertEquals("sent apexintegration:profile_request ProfileRequestPacket[version=8, requestId=0, what=hello, target="
                + SELF + ", arg=screen]", last("what=hello, target="));
        // Another protocol, or a server that has the menu off, leaves it unavailable.
        GameRun.console("recv apexintegration:profile_hello varint:7 bool:true");
        // Version 7 differs from the version 8 the client sent, so the menu stays unavailable.
        assertFalse(ProfileClient.isAvailable());
        GameRun.console("recv apexintegration:profile_hello varint:8 bool:false");
        // The version matches, but the server's flag is false.
        assertFalse(ProfileClient.isAvailable());
        GameRun.console("recv apexintegration:profile_hello varint:8 bool:true");
        assertTrue(ProfileClient.isAvailable());
    }

    @Test
    @Order(2)
    void e2ServerOpensAnotherPlayersProfileOnAPageTheyMayShow() {
        // Perks of another player wait for their overview to allow it, so the menu lands on the overview.
        GameRun.console("recv apexintegration:profile_open str:PERKS uuid:" + ASH + " str:Ash str:\"\"");
        // Although PERKS was asked for, the screen stays on OVERVIEW until Ash's overview arrives.
        assertEquals(ProfileScreen.OVERVIEW, screen().page());
        assertEquals("Ash's profile", shown(widget("title", Label.class)));
        // Opening requests both levels and overview for Ash, each with an empty arg.
        assertTrue(last("what=levels").endsWith("target=" + ASH + ", arg=]"));
        assertTrue(last("what=overview").endsWith("target=" + ASH + ", arg=]"));
    }

    @Test
    @Order(3)
    void e3OverviewShowsThePlayerAndSendsSocialActions() {
        // Answers the overview request by its id, naming Ash, marking the profile as not the
        // player's own and carrying a party note.
        GameRun.console(OVERVIEW.formatted(asked("overview"), "Ash", "false", "Ash",
                "\"Ash is in a party\"", "\"\"", "\"\""));
        assertEquals("Ash", shown(widget("nickname", Label.class)));
        // The 1500 balance is shown with a thousands separator.
        assertEquals("1,500", shown(widget("bal-0-text", Label.class)));
        assertFalse(widget("party", Button.class).enabled);
        click(widget("friend", Button.class));
        // Social actions carry the target UUID and empty args.
        assertTrue(last("action=FRIEND").endsWith("target=" + ASH + ", arg=, arg2=]"));
        click(widget("foot-main", Button.class));
        // On another player's overview, the main footer button sends a chat command with the
        // player's name instead of a profile action.
        assertEquals("sent command cosmetics outfits Ash", last("sent command"));
    }

    @Test
    @Order(4)
    void e4BadgesPinAndOpenTheirPhases() {
        GameRun.console("recv apexintegration:profile_open str:BADGES uuid:" + SELF + " str:\"\" str:pvp");
        assertEquals(ProfileScreen.BADGES, screen().page());
        GameRun.console(BADGES.formatted(asked("badges")));
        // One card per badge in BADGES. The first card starts selected, so its name shows.
        assertEquals(2, widget("badge-cards", CardGrid.class).count());
        assertEquals("Winner", shown(widget("b-name", Label.class)));
        click(widget("foot-square2", Button.class));
        // Winner is the pinned badge, so the square button sends UNPIN with its 'pvp:wins' key.
        assertTrue(last("action=UNPIN").endsWith("arg=pvp:wins, arg2=]"));
        // A badge with no phase reached cannot be pinned.
        click(Ui.all(widget("badge-cards", CardGrid.class), Card.class).get(1));
        assertEquals("Streaker", shown(widget("b-name", Label.class)));
        assertFalse(widget("foot-square2", Button.class).enabled);
        // The main button opens the phases page and requests the badge, and the reply below
        // answers that request id.
        click(widget("foot-main", Button.class));
        assertEquals(ProfileScreen.PHASES, screen().page());
        GameRun.console("recv apexintegration:profile_badge varint:" + asked("badge") + " uuid:" + SELF
                + " str:pvp str:streak text:PvP text:Streaker item:minecraft:trident varint:0 varint:0 long:0 count:2"
                + " str:wins str:streak str:\"\" count:1 str:bronze text:Bronze count:1 varint:1 varint:5"
                + " count:1 text:\"Win 5 in a row\" varint:10 count:0 count:0 long:0 count:0 varint:3 count:0");
        assertEquals("Streaker I", shown(widget("p-name", Label.class)));
        assertEquals("2 / 2", shown(widget("ph-position", Label.class)));
    }

    @Test
    @Order(5)
    void e5CrownLadderComparesRanksAndOpensItsLeaderboard() {
        // The crown row switches the page and asks for ranks.
        click(widget("crown", Widget.class));
        assertEquals(ProfileScreen.CROWN, screen().page());
        GameRun.console("recv apexintegration:profile_ranks varint:" + asked("ranks") + " uuid:" + SELF
                + " str:crown varint:250 varint:12 varint:1 count:2 varint:1 varint:0 varint:0 text:Squire int:16777215"
                + " count:1 str:1% varint:2 varint:10 varint:400 text:Knight int:16777215 count:1 str:3%"
                + " count:1 str:shiny str:CHANCE text:\"Shiny chance\" varint:0 double:0");
        assertEquals("Knight", shown(widget("r-name", Label.class)));
        // Both ranks become rows of the perk table, while the name label shows Knight.
        assertEquals(2, widget("perk-table", ListRows.class).count());
        // Unranked: no place line.
        assertFalse(widget("r-place", Label.class).visible);
        click(widget("foot-main", Button.class));
        // The leaderboard action names the ladder id 'crown'.
        assertTrue(last("action=LEADERBOARD").endsWith("arg=crown, arg2=]"));
    }

    @Test
    @Order(6)
    void e6TrinketsOfferTheActionTheirStateAllows() {
        // Opening trinkets asks for them, and the failed result below answers that request.
        click(widget("trinkets", Widget.class));
        // A failed fetch is not asked again when the page shows next, which offers "Try again" instead.
        GameRun.console("recv apexintegration:profile_result varint:" + asked("trinkets") + " bool:false text:\"\" count:0");
        click(widget("perks", Widget.class));
        click(widget("trinkets", Widget.class));
        assertEquals("Could not load this page.", shown(widget("load-text", Label.class)));
        // Retry sends a new trinkets request, whose id the answer below uses.
        click(widget("retry", Link.class));
        // Template for one key-type trinket, filled per key with id, name and state.
        String trinket = " str:%s str:KEY text:%s bool:false str:%s item:minecraft:tnt count:0 count:0 double:0 str:\"\"";
        GameRun.console("recv apexintegration:profile_trinkets varint:" + asked("trinkets") + " bool:false count:3"
                + trinket.formatted("LOST_KEY", "Lost", "MISSING") + trinket.formatted("SPAWN_KEY", "Spawn", "CARRIED")
                + " str:OVAL_CHARM str:CHARM text:Oval bool:false str:ON item:minecraft:book count:0 count:0 double:3 str:\"\"");
        // A key that is not carried cannot be equipped.
        assertEquals("Lost", shown(widget("tp-name", Label.class)));
        // The first key, LOST_KEY in state MISSING, starts selected, so equip is off.
        assertFalse(widget("foot-main", Button.class).enabled);
        click(Ui.all(widget("keys", CardGrid.class), Card.class).get(1));
        click(widget("foot-main", Button.class));
        // SPAWN_KEY is CARRIED, so the main button sends EQUIP for it.
        assertTrue(last("action=TRINKET").endsWith("arg=SPAWN_KEY, arg2=EQUIP]"));
        // The Oval Charm's effect is worded with its number as sent.
        click(Ui.all(widget("charms", CardGrid.class), Card.class).getFirst());
        assertEquals("Egg chance x3", shown(widget("tp-effect", Label.class)));
    }

    @Test
    @Order(7)
    void e7PerksSortIntoGroupsAndShowTheirSources() {
        click(widget("perks", Widget.class));
        GameRun.console("recv apexintegration:profile_perks varint:" + asked("perks") + " text:Knight count:2"
                + " str:SHINY_SPAWNS text:\"Shiny spawns\" item:minecraft:book str:PERCENT bool:true str:+5% str:+5%"
                + " str:\"\" str:\"\" count:2 str:Rank str:+3% bool:true str:\"\" str:\"\" str:\"\" str:Booster str:+2%"
                + " bool:false str:\"\" str:\"\" str:\"\" str:MYSTERY text:Mystery item:minecraft:chest str:FLAT bool:true"
                + " str:1 str:1 str:\"\" str:\"\" count:0 str:\"\"");
        // SHINY_SPAWNS is the only row in the spawns group.
        assertEquals(1, widget("grp-spawns", ListRows.class).count());
        // A perk no group lists joins the last group.
        assertEquals(1, widget("grp-crates", ListRows.class).count());
        assertEquals("Shiny spawns", shown(widget("pk-name", Label.class)));
        // Its two sources, Rank and Booster, each become a child of pk-sources.
        assertEquals(2, widget("pk-sources", WidgetGroup.class).children().size());
    }

    @Test
    @Order(8)
    void e8BackpacksClaimThenOfferOnlyAnUpgradeThatCanBeMade() {
        click(widget("backpacks", Widget.class));
        // Backpacks answer template: the request id and one boolean are the only parts that differ
        // between the two answers below.
        String answer = "recv apexintegration:profile_backpacks varint:%d bool:true text:\"\" bool:%s varint:10 count:2"
                + " str:SMALL text:Small varint:1 varint:3 item:minecraft:chest count:1 str:a varint:1 text:\"Small #1\""
                + " bool:true bool:true text:\"\" str:MEDIUM text:Medium varint:3 varint:2 item:minecraft:chest count:0"
                + " bool:false text:\"Needs 2 small packs\"";
        // With the flag false, the main footer button makes a claim.
        GameRun.console(answer.formatted(asked("backpacks"), "false"));
        click(widget("foot-main", Button.class));
        // The claim's id is read from its own sent line, because asked() matches only 'what='
        // requests.
        int claim = Integer.parseInt(field(last("action=BACKPACK_CLAIM"), "requestId"));
        GameRun.console("recv apexintegration:profile_result varint:" + claim + " bool:true text:Claimed count:1"
                + " str:backpacks");
        // A successful result shows its message in the status bar.
        assertEquals("Claimed", shown(widget("status", Status.class)));
        // asked() finds the backpacks request sent after the claim. Answered with the flag true,
        // the only upgrade is blocked by its condition, so the main button is off.
        GameRun.console(answer.formatted(asked("backpacks"), "true"));
        assertEquals("Small #1", shown(widget("bpp-name", Label.class)));
        assertEquals("1 / 3", shown(widget("bp-0-count", Label.class)));
        assertFalse(widget("foot-main", Button.class).enabled);
    }

    @Test
    @Order(9)
    void e9SettingsFlipAToggleAndGroupTheStaffOnes() {
        click(widget("toggles", Widget.class));
        GameRun.console("recv apexintegration:profile_settings varint:" + asked("settings") + " count:2 str:HUD"
                + " str:\"Show HUD\" bool:true str:RESOURCE_PACK str:\"Resource pack\" bool:false");
        // Only HUD sits in the interface group, and the last group is headed 'Staff'.
        assertEquals(1, widget("grp-interface", ListRows.class).count());
        assertEquals("Staff", shown(widget("grp-last-head", Label.class)));
        click(widget("foot-main", Button.class));
        // HUD arrived as true, so the button sends the flipped value, false.
        assertTrue(last("action=TOGGLE").endsWith("arg=HUD, arg2=false]"));
        click(widget("mod-options", Link.class));
        // The mod-options link opens a YACL screen.
        assertInstanceOf(YACLScreen.class, client.field_1755);
    }

    @Test
    @Order(10)
    void e10BioEditSendsTheNewText() {
        // Reopens on the player's own overview, answered with the own-profile flag true and bio
        // 'Hi'.
        GameRun.console("recv apexintegration:profile_open str:OVERVIEW uuid:" + SELF + " str:\"\" str:\"\"");
        GameRun.console(OVERVIEW.formatted(asked("overview"), "Steve", "true", "Steve", "\"\"", "Hi", "Hi"));
        click(widget("bio-box", Widget.class));
        Widget dialog = screen().popups().top().root;
        Button save = Ui.search(dialog, "input-confirm", Button.class);
        // Before any typing, Save is disabled.
        assertFalse(save.enabled);
        // The typed text is appended to 'Hi', giving 'Hi there'.
        type(screen(), " there");
        click(save);
        assertTrue(last("action=BIO").endsWith("target=" + SELF + ", arg=Hi there, arg2=]"));
        // The Collections row opens the wardrobe on its collections page.
        click(widget("collections", Widget.class));
        assertTrue(last("sent apexintegration:wardrobe_request").contains("what=collections"));
    }

    @Test
    @Order(11)
    void e11InfoAsksForTheWikiAndTheGearSwitchesToClassicMenus() {
        GameRun.console("recv apexintegration:profile_open str:BADGES uuid:" + SELF + " str:\"\" str:pvp");
        click(widget("info", Widget.class));
        assertTrue(last("action=WIKI").endsWith("arg=badges, arg2=]"));
        click(widget("settings", Widget.class));
        // The first checkbox in the settings popup switches to classic menus. After one tick, the
        // client sends hello again with arg 'classic' and the menu reports unavailable.
        click(Ui.all(screen().popups().top().root, Checkbox.class).getFirst());
        GameRun.tick(1);
        assertTrue(last("what=hello, target=").endsWith("arg=classic]"));
        assertFalse(ProfileClient.isAvailable());
    }

    private static ProfileScreen screen() {
        // Fails the test if the current screen is not a ProfileScreen, so every widget lookup also
        // asserts that the menu is still open.
        return assertInstanceOf(ProfileScreen.class, client.field_1755);
    }

    private static <W extends Widget> W widget(String id, Class<W> type) {
        // Searches the whole tree from the root by id and type, and a miss fails with the type and
        // id in the message.
        W found = Ui.search(screen().ui().root(), id, type);
        assertNotNull(found, "no " + type.getSimpleName() + " #" + id);
        return found;
    }

    private static void click(Widget widget) {
        MenuDriver.click(screen(), widget);
        // One tick after the click lets the resulting packets print before last() reads them.
        GameRun.tick(1);
    }

    /** The last line printed so far that contains the text. */
    private static String last(String part) {
        SEEN.addAll(GameRun.lines());
        // Scans newest first, so a repeated request returns its latest copy.
        for (int i = SEEN.size() - 1; i >= 0; i--) if (SEEN.get(i).contains(part)) return SEEN.get(i);
        throw new AssertionError("nothing printed with " + part);
    }

    /** The request id of the last profile request for the data kind. */
    private static int asked(String what) {
        // The ', target=' suffix keeps kinds apart: asked("badge") matches 'what=badge, target='
        // but not 'what=badges, target='.
        return Integer.parseInt(field(last("what=" + what + ", target="), "requestId"));
    }

    private static String field(String line, String name) {
        // Captures up to the next comma or ']'; for example, 'requestId=3, what=...' gives '3'.
        Matcher matcher = Pattern.compile(name + "=([^,\\]]*)").matcher(line);
        assertTrue(matcher.find(), line);
        return matcher.group(1);
    }
}
