/*
 * Drives the GTS client from start to finish through a started game. Each test feeds server
 * packets as "recv" console lines, clicks and types into the open GtsScreen, and reads the
 * client's outgoing "sent" lines back. The tests run in @Order and share state: the game, the
 * static client, the REQUESTS log and whichever page the previous test left open. So none of them
 * can run alone or in another order. Request ids are never hard-coded: asked and lastAsked scan
 * REQUESTS for the newest gts_request of a kind, and the answer packet echoes that id back.
 */
package net.quarovo.apexintegration.modules.gts;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.gts.ui.GtsScreen;
import net.quarovo.apexintegration.modules.menukit.MenuDriver;
import net.quarovo.apexintegration.modules.menukit.core.Column;
import net.quarovo.apexintegration.modules.menukit.core.Grid;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.NumberField;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs J1-J9: the GTS handshake, menu, market, selling, requests, My GTS and its info and settings. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GtsTest {
    /**
     * Handshake packet replayed in j1; before it GtsClient.isAvailable is false, and after it the
     * same call is true.
     */
    private static final String HELLO = "recv apexintegration:gts_hello varint:0 varint:1 bool:true bool:true str:$ "
            + "count:2 str:POKEMON double:0.05 long:4320 str:ITEM double:0.1 long:4320 count:3 varint:1 varint:3 varint:7 "
            + "varint:3 varint:64 double:1000000 varint:5 varint:20 count:0 count:0 count:0 count:1 str:SHINY";
    /**
     * Formatted with the id of the wallet request the market screen sends on its own; j1 expects
     * the 12500 in it to show as "$12,500".
     */
    private static final String WALLET = "recv apexintegration:gts_wallet varint:%d double:12500 double:300 double:4000 "
            + "double:200 count:1 str:POKEMON varint:5 varint:5 varint:1 varint:3 text:Trainer";
    /**
     * Group 1 is the request id and group 2 the kind, so "requestId=7, what=listings" yields 7 and
     * "listings".
     */
    private static final Pattern ASKED = Pattern.compile("requestId=(\\d+), what=(\\w+)");
    /**
     * Request uuid shared by j6 and j8; the FILL action in j6 must name it as id=.
     */
    private static final String REQUEST = "aaaaaaaa-0000-0000-0000-000000000001";
    private static class_310 client;
    /** Every gts_request line printed so far, in order. */
    private static final List<String> REQUESTS = new java.util.ArrayList<>();

    @BeforeAll
    static void start() {
        // Started once for the whole class; every later test reaches the screen through this
        // client.
        client = GameRun.start();
    }

    @Test
    @Order(1)
    void j1HandshakeAfterJoiningThenWalletAndBadgesFillTheRail() {
        // After joining and 45 ticks, the client has already asked for hello with arg=screen, yet
        // the GTS stays unavailable until HELLO is received.
        GameRun.console("join play.lumora.example");
        GameRun.tick(45);
        assertTrue(sent().stream().anyMatch(l -> l.contains("what=hello, arg=screen")));
        assertFalse(GtsClient.isAvailable());
        GameRun.console(HELLO);
        assertTrue(GtsClient.isAvailable());
        GameRun.console("recv apexintegration:gts_badge varint:2 varint:1");
        // Two ticks let the freshly opened screen send its own requests, among them the wallet
        // request answered next.
        GtsClient.open("MARKET", "", "");
        GameRun.tick(2);
        // The screen asks for the wallet it lacks; its answer fills the rail, a full slot shown as 5/5.
        GameRun.console(WALLET.formatted(asked("wallet")));
        assertEquals("$12,500", shown(find("wallet-balance", Label.class)));
        assertEquals("5/5", shown(find("slots-pokemon", Label.class)));
        assertEquals("1/3", shown(find("slots-requests", Label.class)));
    }

    @Test
    @Order(2)
    void j2ServerOpensTheNamedPageAndFocusRoutes() {
        // A server-sent gts_open switches pages on the screen left open by j1, with no client-side
        // open call.
        GameRun.console("recv apexintegration:gts_open str:REQUESTS str: str:");
        assertEquals("requests", screen().currentId());
        // A listing ref lands on the market; an unknown page name reopens the last page visited.
        GameRun.console("recv apexintegration:gts_open str:SELL str: str:listing:101");
        assertEquals("market", screen().currentId());
        GameRun.console("recv apexintegration:gts_open str:BOGUS str: str:");
        assertEquals("market", screen().currentId());
    }

    @Test
    @Order(3)
    void j3MarketShowsTheListingsAnsweredAndDropsStaleAnswers() {
        // The listings request comes from the market page reopened at the end of j2.
        int id = asked("listings");
        // An answer to an id nobody waits for is dropped.
        GameRun.console(listings(id + 50, "Stale", 10));
        assertEquals(0, cards().size());
        GameRun.console(listings(id, "Pikachu", 1500));
        // After a tick the page may ask again for the laid-out page size; the newer id is answered
        // too, as answer() does.
        GameRun.tick(2);
        int again = lastAsked("listings");
        if (again != id) GameRun.console(listings(again, "Pikachu", 1500));
        List<Card> cards = cards();
        assertEquals(1, cards.size());
        assertEquals("Pikachu", shown(Ui.findIn(cards.getFirst(), "name", Label.class)));
        // sent() moves new lines into REQUESTS before the check for a what=listing request naming
        // listing 101.
        sent();
        assertTrue(REQUESTS.stream().anyMatch(l -> l.contains("what=listing, arg=101")));
    }

    @Test
    @Order(4)
    void j4BuyAfterConfirmAndWatchSendTheirActions() {
        // The confirm text shows the balance after buying: 12,500 from WALLET minus the 1500 price
        // gives $11,000.
        click(find("main", Button.class));
        Widget dialog = screen().popups().top().root;
        assertTrue(shown(Ui.findIn(dialog, "confirm-text", Label.class)).contains("$11,000"));
        click(Ui.findIn(dialog, "confirm", Button.class));
        // action() reads only lines printed since the last sent(), so this finds the BUY line
        // produced by the confirm click.
        String buy = action("BUY");
        assertTrue(buy.contains("action=BUY, id=101") && buy.contains("amount=1500.0"), buy);
        // A refusal speaks in the status line.
        GameRun.console("recv apexintegration:gts_result varint:" + requestId(buy)
                + " bool:false str:FUNDS text:\"Not enough money\" str:101");
        assertEquals("Not enough money", shown(find("status", Status.class)));
        click(find("square2", Button.class));
        assertTrue(action("WATCH").contains("id=101"));
    }

    @Test
    @Order(5)
    void j5SellListsTheChosenEntryAtTheTypedPrice() {
        // Opening sell makes the screen ask for sell_source and then sell_quote; each answer
        // reuses the id just asked.
        click(find("sell", Widget.class));
        GameRun.console("recv apexintegration:gts_sell_source varint:" + asked("sell_source") + " str:PARTY varint:0 "
                + "varint:1 text:Party text:\"\" count:1 str:slot-1 varint:0 text:Eevee item:minecraft:chest str: count:0 "
                + "varint:20 varint:50 count:0 varint:1 text:\"\" count:0");
        GameRun.console("recv apexintegration:gts_sell_quote varint:" + asked("sell_quote") + " str:PARTY str:slot-1 "
                + "str:POKEMON double:0.05 long:4320 varint:1 varint:5 double:0 double:0 text:\"\" str: str: double:0 "
                + "double:0 varint:0");
        // Held across the edits below so its enabled flag can be read after each one.
        Button list = find("main", Button.class);
        // A price above the server's maximum cannot be listed.
        click(find("price", NumberField.class));
        type("2000000");
        assertFalse(list.enabled);
        // After three method_25404 calls with 259 the field holds 2000, as the amount=2000.0 in
        // the LIST line below shows.
        for (int i = 0; i < 3; i++) screen().method_25404(259, 0, 0);
        // One tick lets the screen recompute whether the list button is enabled.
        GameRun.tick(1);
        assertTrue(list.enabled);
        click(list);
        click(Ui.findIn(screen().popups().top().root, "confirm", Button.class));
        String sent = action("LIST");
        assertTrue(sent.contains("ref=slot-1, source=PARTY, quantity=1, amount=2000.0"), sent);
    }

    @Test
    @Order(6)
    void j6FillABuyRequestWithAQualifyingPokemon() {
        // answer() covers the second request the board may send once its page size is known.
        click(find("requests", Widget.class));
        answer("requests", "recv apexintegration:gts_requests varint:%d str:board varint:1 varint:0 "
                + "varint:1 varint:1 count:1 uuid:" + REQUEST + " str:POKEMON text:Eevee item:minecraft:chest str: count:0 "
                + "uuid:11111111-2222-3333-4444-555555555555 str:Misty text:\"Any Eevee\" count:0 double:800 varint:1 "
                + "varint:0 double:800 long:1797470000000 long:4102444800000 long:0 str:OPEN varint:1 varint:0 count:0 count:0");
        List<Card> rows = cards();
        assertEquals(1, rows.size());
        // Selecting the row first is what lets the main button lead to the fill page.
        click(rows.getFirst());
        click(find("main", Button.class));
        assertEquals("fill", screen().currentId());
        // Template with %d for the request id: slot-2 "Runt" does not qualify and comes first in
        // the packet, slot-1 "Eevee" qualifies. It is sent once per candidates request.
        String lots = "recv apexintegration:gts_candidates varint:%d uuid:" + REQUEST + " count:0 count:2 "
                + candidate("slot-2", "Runt", false) + " " + candidate("slot-1", "Eevee", true) + " varint:1 varint:0";
        GameRun.console(lots.formatted(asked("candidates")));
        // Another sort asks the server for the lots in that order.
        click(find("sort", CycleChip.class));
        // Flush new lines so REQUESTS.getLast() is the candidates request the sort click just
        // sent.
        sent();
        assertTrue(REQUESTS.getLast().contains("what=candidates") && REQUESTS.getLast().contains("sort=LEVEL"),
                REQUESTS.getLast());
        // The re-sorted request gets a fresh id; the same lots are answered under it.
        GameRun.console(lots.formatted(asked("candidates")));
        // The qualifying lot comes first and is chosen; a near miss cannot be given.
        assertEquals("Party, held item: No held", shown(find("pane-by", Label.class)));
        Button give = find("main", Button.class);
        assertTrue(give.enabled);
        // Card 1 is Runt, moved behind the qualifying Eevee, so choosing it disables the give
        // button.
        click(cards().get(1));
        assertFalse(give.enabled);
        click(cards().getFirst());
        click(give);
        click(Ui.findIn(screen().popups().top().root, "confirm", Button.class));
        String sent = action("FILL");
        // Both the request uuid and the slot ref must reach the server, with the request's 800
        // offer as the amount.
        assertTrue(sent.contains("id=" + REQUEST + ", ref=slot-1") && sent.contains("amount=800.0"), sent);
    }

    @Test
    @Order(7)
    void j7PostABuyRequestForAPickedItem() {
        // Page NEW_REQUEST with tab "item", so the request posted below has category ITEM.
        GameRun.console("recv apexintegration:gts_open str:NEW_REQUEST str:item str:");
        // Nothing picked yet: the post button stays hidden.
        assertFalse(find("main", Button.class).visible);
        // The first clickable row opens the picker page, whose catalog is answered next.
        click(Ui.all(find("rows", Column.class), ClickArea.class).getFirst());
        assertEquals("picker", screen().currentId());
        answer("catalog", "recv apexintegration:gts_catalog varint:%d str:ITEM str:ALL varint:1 "
                + "varint:0 varint:1 count:1 str:minecraft:golden_apple text:\"Golden Apple\" item:minecraft:golden_apple "
                + "str: varint:0 varint:0 varint:0 varint:0 double:0 long:0 count:0 count:0");
        click(cards().getFirst());
        click(find("main", Button.class));
        assertEquals("new_request", screen().currentId());
        click(find("offer", NumberField.class));
        // Typing 300 sets the offer; the POST_REQUEST line also carries days=3 and the picked item
        // as a single criterion.
        type("300");
        click(find("main", Button.class));
        click(Ui.findIn(screen().popups().top().root, "confirm", Button.class));
        String sent = action("POST_REQUEST");
        assertTrue(sent.contains("amount=300.0, days=3, category=ITEM, criteria=[Criterion[type=item, "
                + "values=[minecraft:golden_apple]]]"), sent);
    }

    @Test
    @Order(8)
    void j8MyGtsCollectsDeliveries() {
        GameRun.console("recv apexintegration:gts_open str:MY str:collect str:");
        // The collect packet holds one delivery; the main button then sends COLLECT with
        // flag=true.
        GameRun.console("recv apexintegration:gts_collect varint:" + asked("mine_collect") + " count:1 long:7 "
                + "text:Eevee item:minecraft:chest str: count:0 long:1797470000000 str:PURCHASE varint:0");
        assertEquals(1, cards().size());
        click(find("main", Button.class));
        assertTrue(action("COLLECT").contains("flag=true"));
        // A filled cosmetic request closes the menu and opens the cosmetics set it brought.
        GameRun.console("recv apexintegration:gts_open str:MY str:requests str:");
        // A FILLED COSMETIC request of our own; its str:winter is the set the cosmetics command
        // opens.
        answer("mine_requests", "recv apexintegration:gts_requests varint:%d str:mine varint:1 varint:0 varint:1 varint:0 "
                + "count:1 uuid:" + REQUEST + " str:COSMETIC text:\"Winter Hat\" item:minecraft:chest str:winter count:0 "
                + "uuid:11111111-2222-3333-4444-555555555555 str:Me text:\"Winter Hat\" count:0 double:500 varint:1 "
                + "varint:1 double:0 long:1797470000000 long:4102444800000 long:0 str:FILLED varint:0 varint:1 count:0 count:0");
        click(cards().getFirst());
        click(find("main", Button.class));
        // field_1755 is null once the menu has closed.
        assertNull(client.field_1755);
        assertTrue(sent().contains("sent command cosmetics open winter"));
    }

    @Test
    @Order(9)
    void j9InfoAsksTheServerAndClassicMenusResendTheHello() {
        // Reopens the market on the pokemon tab so the filters popup and the info and settings
        // buttons exist.
        GameRun.console("recv apexintegration:gts_open str:MARKET str:pokemon str:");
        // The filters' "+ Add" lays its criteria out side by side, each button in a cell of its own.
        click(find("filters", Widget.class));
        Widget filters = screen().popups().top().root;
        click(Ui.findIn(filters, "f-add", Widget.class));
        List<ClickArea> adds = Ui.all(Ui.findIn(filters, "add-grid", Grid.class), ClickArea.class);
        assertTrue(adds.size() > 1, adds.toString());
        // Neighbouring cells touch with a 2 px gap: a first button at x 10 with w 40 puts the
        // second at x 52.
        assertEquals(adds.get(0).x + adds.get(0).w + 2, adds.get(1).x);
        screen().method_25404(256, 0, 0);
        click(find("info", IconButton.class));
        assertNotNull(action("INFO"));
        click(find("settings", IconButton.class));
        // The first checkbox in the settings popup turns gtsUseClassicMenus on, which is then read
        // back from UserOptions.
        click(Ui.all(screen().popups().top().root, Checkbox.class).getFirst());
        assertTrue(UserOptions.getClientMenus().gtsUseClassicMenus());
        // One tick lets the client send the new hello with arg=classic before it is read.
        GameRun.tick(1);
        sent();
        assertTrue(REQUESTS.getLast().contains("what=hello, arg=classic"), REQUESTS.getLast());
        // With classic menus the key no longer opens the menu.
        assertFalse(GtsClient.isAvailable());
    }

    /** Answers the latest request for WHAT, and once more when the page asks again for the laid-out page size. */
    private static void answer(String what, String recv) {
        // The first answer goes to the id asked before ticking.
        int id = asked(what);
        GameRun.console(recv.formatted(id));
        GameRun.tick(2);
        // Two ticks later the page may have asked again; the same packet is answered under the
        // newer id only if it differs.
        int again = lastAsked(what);
        if (again != id) GameRun.console(recv.formatted(again));
    }

    /**
     * One candidate entry for gts_candidates; qualifies goes out as the bool that decides whether
     * the lot may be given.
     */
    private static String candidate(String ref, String name, boolean qualifies) {
        return "str:" + ref + " text:" + name + " item:minecraft:chest str: count:0 text:Party count:0 varint:0 bool:"
                + qualifies + " text:\"\" varint:1 item:empty";
    }

    // ---- helpers ----

    private static String action;

    private static GtsScreen screen() {
        // Fails the test unless field_1755 holds a GtsScreen, so callers may use GtsScreen methods
        // directly.
        return assertInstanceOf(GtsScreen.class, client.field_1755);
    }

    private static <W extends Widget> W find(String id, Class<W> type) {
        // Searches the whole widget tree from the ui root; a miss fails with a message such as "no
        // Label #wallet-balance".
        W found = Ui.search(screen().ui().root(), id, type);
        assertNotNull(found, "no " + type.getSimpleName() + " #" + id);
        return found;
    }

    private static List<Card> cards() {
        // Hidden cards are filtered out, so counts and indexes refer only to cards on display.
        return Ui.all(screen().ui().root(), Card.class).stream().filter(c -> c.visible).toList();
    }

    private static String listings(int id, String name, int price) {
        // Always listing 101 of kind POKEMON sold by Ash; only the echoed request id, the name and
        // the price vary between calls.
        return "recv apexintegration:gts_listings varint:" + id + " str:market varint:1 varint:0 varint:1 count:1 "
                + "varint:101 str:POKEMON uuid:11111111-2222-3333-4444-555555555555 str:Ash double:" + price
                + " long:1797470000000 long:4102444800000 varint:0 str:ACTIVE text:\"" + name + "\" "
                + "item:minecraft:chest str: count:0 varint:25 varint:-1 count:0 count:0";
    }

    /** The lines printed since the last call; gts_request lines are kept for asked(). */
    private static List<String> sent() {
        // It is the only GameRun.lines call in this class, so routing all output reads through
        // sent() keeps every gts_request line in REQUESTS.
        List<String> lines = GameRun.lines();
        for (String line : lines) if (line.startsWith("sent apexintegration:gts_request")) REQUESTS.add(line);
        return lines;
    }

    /** The id of the first request for WHAT not yet answered by a test (the latest if several). */
    private static int asked(String what) {
        // Flushes first, so requests sent since the last read are counted too.
        sent();
        return lastAsked(what);
    }

    private static int lastAsked(String what) {
        sent();
        // Scans newest first: if listings was asked as 4 and later as 9, this returns 9.
        for (int i = REQUESTS.size() - 1; i >= 0; i--) {
            Matcher m = ASKED.matcher(REQUESTS.get(i));
            if (m.find() && m.group(2).equals(what)) return Integer.parseInt(m.group(1));
        }
        // Thrown as an AssertionError so a missing request fails the test instead of erroring.
        throw new AssertionError("nothing asked for " + what);
    }

    /** The gts_action line for ACTION printed since the last call. */
    private static String action(String name) {
        // The trailing comma after the name keeps LIST from matching a longer action name that
        // starts with LIST.
        return sent().stream().filter(l -> l.startsWith("sent apexintegration:gts_action") && l.contains("action=" + name + ","))
                .findFirst().orElseThrow(() -> new AssertionError("no " + name + " action sent"));
    }

    private static int requestId(String line) {
        // Pulls the id out of a sent line so a gts_result can be matched to it.
        Matcher m = Pattern.compile("requestId=(\\d+)").matcher(line);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static void click(Widget widget) {
        MenuDriver.click(screen(), widget);
        // One tick after each input lets the screen handle the click before the next assertion.
        GameRun.tick(1);
    }

    private static void type(String text) {
        MenuDriver.type(screen(), text);
        // Like click, ticks once so the typed text is applied and its checks rerun.
        GameRun.tick(1);
    }
}
