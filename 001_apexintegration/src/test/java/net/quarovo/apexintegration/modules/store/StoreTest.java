/*
 * Plays the store and crate client through one game session. Console lines deliver the payloads a
 * server would send, and every line the client prints is collected in SENT so that helpers can
 * pick out packets and request ids. Tests run in order and share the open screen, the loaded
 * catalogue, wallet and crate list, and the SENT log with its read mark; k2 loads the data that k3
 * browses and k4 buys from. Request ids are never hard-coded: asked and actionId scan SENT
 * backwards for the latest match, and each reply is formatted with that id so it answers that
 * request.
 */
package net.quarovo.apexintegration.modules.store;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.menu;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.menukit.MenuDriver;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemList;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.store.ui.AllCratesPage;
import net.quarovo.apexintegration.modules.store.ui.CratePage;
import net.quarovo.apexintegration.modules.store.ui.ItemsPage;
import net.quarovo.apexintegration.modules.store.ui.SpinScreen;
import net.quarovo.apexintegration.modules.store.ui.StoreScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs K1-K9: the store and crates, played by the stand-in server console (the payloads a server sends, the
 * sent lines it reads) and the DevDriver.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoreTest {
    /**
     * Grows for the whole run and is never cleared, so the newest lines are at the end, where the
     * backward scans in asked and actionId start.
     */
    private static final List<String> SENT = new ArrayList<>();
    /**
     * Index into SENT up to which newLines has already returned lines; newLines, and newly through
     * it, move it to the end.
     */
    private static int mark;
    private static class_310 client;

    /**
     * The %d takes the request id. Two key products, a Gold Key and a Legend Key at 100 and 300,
     * each point to their crate; k3 reads their names and count.
     */
    private static final String CATALOG = "recv apexintegration:store_catalog varint:%d text:{\"text\":\"\"} long:0 count:0"
            + " count:1 str:KEYS count:1 varint:3 double:0.1 count:2"
            + " str:gold str:KEYS text:\"Gold Key\" str:store_key_gold item:minecraft:chest double:100 double:100 varint:10"
            + " count:0 str:gold text:\"Gold Crate\" str:\"\" bool:false bool:false count:0 count:0 double:0 varint:0 varint:0"
            + " count:0 bool:false"
            + " str:legend str:KEYS text:\"Legend Key\" str:store_key_legend item:minecraft:chest double:300 double:300"
            + " varint:10 count:0 str:legend text:\"Legend Crate\" str:\"\" bool:false bool:false count:0 count:0 double:0"
            + " varint:0 varint:0 count:0 bool:false"
            + " count:1 str:Alex varint:5";
    /**
     * A balance of 250 and one entry for gold; k3 checks the 250.
     */
    private static final String WALLET = "recv apexintegration:store_wallet varint:%d double:250 str:vip count:1 str:gold varint:2";
    /**
     * Three crates, gold (spinner), legend and egg, which k6 counts as "3 crates"; the legend
     * entry is what k2's delayed open resolves to.
     */
    private static final String CRATES = "recv apexintegration:store_crates varint:%d count:3"
            + " str:gold str:spinner str:main text:\"Gold Crate\" int:16766720 item:minecraft:chest str:store_key_gold"
            + " varint:3 varint:1 double:100 bool:true bool:false bool:false"
            + " str:legend str:legend str:pokemon text:\"Legend Crate\" int:16733525 item:minecraft:chest"
            + " str:store_key_legend varint:1 varint:1 double:300 bool:true bool:false bool:false"
            + " str:egg str:egg str:pokemon text:\"Mystery Egg\" int:5636095 item:minecraft:chest str:store_egg_mystery"
            + " varint:0 varint:1 double:200 bool:true bool:false bool:false";
    /**
     * Two bit packs, small and big, plus one coupon, SAVE10, named "Ten off", which k5 picks.
     */
    private static final String BITS = "recv apexintegration:store_bits varint:%d bool:true str:USD count:2"
            + " str:small str:Small varint:500 double:0 varint:499 varint:499 varint:5"
            + " str:big str:Big varint:1200 double:0.2 varint:999 varint:999 varint:5"
            + " str:\"\" long:0 count:1 str:SAVE10 str:\"Ten off\" str:\"\" varint:10 long:4102444800000";
    /** The gold spinner crate: two groups, a leaderboard. */
    private static final String GOLD = "recv apexintegration:store_crate varint:%d str:gold str:spinner count:0 varint:1 varint:4"
            + " count:2 str:hats text:Hats item:minecraft:turtle_helmet str:rare double:0.6 varint:1 varint:3 varint:1"
            + " str:cosmetic count:0 varint:0 varint:0 count:0"
            + " str:books text:Books item:minecraft:book str:common double:0.4 varint:0 varint:1 varint:1 str:cosmetic"
            + " count:0 varint:0 varint:0 count:0"
            + " count:0 count:0 str:\"\" double:0 double:0 double:0 count:0 varint:0 count:1 str:Alex varint:9 varint:2 varint:3";
    /** Two species; the second one blacklisted, or the first one the pity target. */
    private static final String SPECIES = "recv apexintegration:store_crate varint:%d str:%s str:%s count:0 varint:0 varint:2"
            + " count:0 count:0 count:2"
            + " str:eevee str:cobblemon:eevee text:Eevee count:0 bool:false double:0.5 varint:2 count:0 bool:false str:rare str:\"\""
            + " str:dratini str:cobblemon:dratini text:Dratini count:0 bool:false double:0.5 varint:2 count:0 bool:true"
            + " str:rare str:\"\" str:%s double:0.1 double:0.02 double:0.01 count:1 str:dratini varint:3 count:0 varint:0 varint:0";

    @BeforeAll
    static void start() {
        // Species the game knows, so the crate cards show their models.
        client = GameRun.start(dir -> {
            // Eevee and Dratini are given species files so the crate cards can show them.
            Path species = Files.createDirectories(dir.resolve("cobblemon/species"));
            Files.writeString(species.resolve("eevee.json"),
                    "{\"name\": \"Eevee\", \"nationalPokedexNumber\": 133, \"primaryType\": \"normal\"}");
            Files.writeString(species.resolve("dratini.json"),
                    "{\"name\": \"Dratini\", \"nationalPokedexNumber\": 147, \"primaryType\": \"dragon\"}");
        });
        // Goes through the console helper, so the join output is logged in SENT.
        console("join play.lumora.example");
        // Long enough for the hello request that k1 reads.
        GameRun.tick(45);
    }

    @Test
    @Order(1)
    void k1HelloCarriesTheEngineFlagsAndTheReplyFillsTheGlyphs() {
        // newly also moves the mark, so k1's later check sees only the hellos sent after this one.
        assertTrue(newly("store_request").contains(
                "sent apexintegration:store_request StoreRequestPacket[version=13, requestId=0, what=hello, arg=, flags=0]"));
        // The glyph list holds pairs; pill:sale appears twice, and the assertion below shows that
        // S, its first value, is kept.
        console("recv apexintegration:store_hello varint:13 bool:true bool:true count:3 str:bits str:B str:pill:sale str:S"
                + " str:pill:sale str:T");
        assertEquals("B", MenuGlyphs.get("bits"));
        // A pill glyph the client already has is kept.
        assertEquals("S", MenuGlyphs.get("pill:sale"));
        // Changing the crates engine sends a new hello with bit 2 set; changing it back, one with no bits.
        UserOptions.getClientMenus().setCratesUseClassicMenus(true);
        // A tick after each option change is needed for that hello to go out.
        GameRun.tick(1);
        UserOptions.getClientMenus().setCratesUseClassicMenus(false);
        GameRun.tick(1);
        // Crates classic sets flag value 2, and switching it off sends flags 0; k9 shows that
        // store classic sets 1.
        List<String> hellos = newly("store_request");
        assertEquals(2, hellos.size(), hellos.toString());
        assertTrue(hellos.get(0).endsWith("what=hello, arg=, flags=2]"), hellos.get(0));
        assertTrue(hellos.get(1).endsWith("what=hello, arg=, flags=0]"), hellos.get(1));
    }

    @Test
    @Order(2)
    void k2OpenOnServerRequest() {
        // An unknown page falls back to home.
        console("recv apexintegration:store_open str:STORE str:nosuch str:\"\"");
        // An unknown page name still opens the store screen, on its home page.
        StoreScreen store = assertInstanceOf(StoreScreen.class, client.field_1755);
        // The showcase widget exists only on the home page.
        assertNotNull(widget("showcase", Widget.class));
        // The open screen is retargeted in place; a crate asked for before the crate list arrives opens once it does.
        console("recv apexintegration:store_open str:CRATES str:\"\" str:legend");
        // The same screen moves to the crates page; the legend crate stays pending until the crate
        // list arrives.
        assertInstanceOf(AllCratesPage.class, page());
        // A refused request: the server's reason shows; once the page refreshes it says it could not load, and
        // retry asks again.
        int refused = asked("crates", "");
        // The result carries bool false, a code and the reason text, which becomes the status.
        console("recv apexintegration:store_result varint:" + refused
                + " bool:false str:CLOSED text:\"Crates are closed\" str:\"\" varint:0 double:0 double:0 varint:0");
        assertEquals("Crates are closed", shown("status"));
        // Answering the other three requests lets the page refresh; only crates is still missing,
        // so it reports that it could not load.
        console(BITS.formatted(asked("bits", "")));
        console(CATALOG.formatted(asked("store", "")));
        console(WALLET.formatted(asked("wallet", "")));
        assertEquals("Could not load this page.", shown("info-text"));
        drive("tap retry");
        // Retry sends a new crates request, with a higher id than the refused one.
        assertTrue(asked("crates", "") > refused);
        // The crate list arrives, and the pending legend crate opens in place and requests its own
        // contents.
        console(CRATES.formatted(asked("crates", "")));
        assertEquals("legend", store.crateId());
        assertEquals("Legend Crate", shown("title"));
        assertTrue(asked("crate", "legend") > 0);
    }

    @Test
    @Order(3)
    void k3BrowseTheCatalogue() {
        // Opens the keys category of the catalogue loaded in k2.
        console("recv apexintegration:store_open str:STORE str:keys str:\"\"");
        // Two KEYS products in CATALOG give "2 keys".
        assertEquals("2 keys", shown("info-text"));
        assertEquals("Keys", shown("crumb"));
        assertTrue(shown("bits-balance").endsWith("250"), shown("bits-balance"));
        assertEquals(List.of("Gold Key", "Legend Key"), cardNames());
        // The wallet pushed by the server (id 0) replaces the balance.
        console("recv apexintegration:store_wallet varint:0 double:75 str:vip count:0");
        assertTrue(shown("bits-balance").endsWith("75"), shown("bits-balance"));
        // Restores the 250 balance for the tests that follow.
        console(WALLET.formatted(0));
    }

    @Test
    @Order(4)
    void k4BuyAnItemOnlyOnTheServersWord() {
        // Drains earlier actions so that only this purchase is compared below.
        newly("store_action");
        // The main button on the keys page opens the purchase dialog for the gold key, as the
        // target=gold line shows.
        drive("tap main", "wait 1");
        assertEquals(1, menu().popups().count());
        // The bulk chips row in the dialog, which should be visible until a receipt replaces the
        // controls.
        Widget bulk = Ui.findIn(menu().popups().top().root, "p-bulk-row", Widget.class);
        assertTrue(displayed(bulk));
        // Enter confirms the dialog; the action carries the key's price of 100 and an amount of 1.
        console("key enter");
        String buy = "sent apexintegration:store_action StoreActionPacket[version=13, requestId=%d, action=BUY, target=gold,"
                + " arg=, amount=1, price=100.0]";
        int first = actionId();
        assertEquals(List.of(buy.formatted(first)), newly("store_action"));
        // Refused: the dialog stays, the page says why, nothing is refreshed.
        console("recv apexintegration:store_result varint:" + first
                + " bool:false str:SHORT text:\"Not enough bits\" str:\"\" varint:0 double:0 double:250 varint:0");
        // The refusal keeps the dialog open and only sets the status.
        assertEquals("Not enough bits", shown("status"));
        // A refused buy sends no refresh requests.
        assertEquals(List.of(), newly("store_request"));
        // The dialog is still open, so Enter sends the same buy again under a new id.
        console("key enter");
        int second = actionId();
        assertEquals(List.of(buy.formatted(second)), newly("store_action"));
        // Success: the fields after the text include the new balance, 150 = 250 - 100.
        console("recv apexintegration:store_result varint:" + second
                + " bool:true str:OK text:Bought str:\"\" varint:1 double:100 double:150 varint:3");
        // The receipt hides the quantity controls and their bulk chips.
        assertFalse(displayed(bulk));
        // A successful buy refreshes both the catalogue and the crate list.
        List<String> refreshed = newly("store_request");
        assertTrue(refreshed.stream().anyMatch(l -> l.contains("what=store,")), refreshed.toString());
        assertTrue(refreshed.stream().anyMatch(l -> l.contains("what=crates,")), refreshed.toString());
        // The receipt's confirm opens the crate the key was for.
        console("key enter");
        // Confirming the receipt sends OPEN for the crate that the key belongs to.
        assertTrue(newly("store_action").getFirst().contains("action=OPEN, target=gold,"));
        // Answering the refreshes keeps the cached data current for later tests.
        console(CATALOG.formatted(asked("store", "")));
        console(CRATES.formatted(asked("crates", "")));
    }

    @Test
    @Order(5)
    void k5BuyBitsThroughTheCheckoutLink() {
        // Plus twice sets the small pack to quantity 2, so arg is small:2 and amount is 2 × 499 =
        // 998, with price 0.0.
        drive("store bits", "wait 1", "tap plus", "tap plus", "tap main");
        int id = actionId();
        assertEquals(List.of("sent apexintegration:store_action StoreActionPacket[version=13, requestId=" + id
                + ", action=CHECKOUT, target=, arg=small:2, amount=998, price=0.0]"), newly("store_action"));
        // A successful result with a link makes the client open it, as the printed "opened" line
        // shows.
        console("recv apexintegration:store_result varint:" + id
                + " bool:true str:OK text:{\"text\":\"\"} str:https://store.lumora.example/c/1 varint:0 double:0 double:250 varint:0");
        // newLines also moves the mark past the link line.
        assertTrue(newLines().contains("opened https://store.lumora.example/c/1"));
        // A stale offer: the page says so and asks for the packs again.
        drive("tap plus", "tap main");
        id = actionId();
        // STALE sets the status and triggers a new bits request.
        console("recv apexintegration:store_result varint:" + id
                + " bool:false str:STALE text:\"That offer changed\" str:\"\" varint:0 double:0 double:250 varint:0");
        assertEquals("That offer changed", shown("status"));
        // The last store request sent is the re-ask for bits.
        assertTrue(newly("store_request").getLast().contains("what=bits,"));
        console(BITS.formatted(asked("bits", "")));
        // A picked coupon keeps its name readable beside its expiry line.
        drive("tap coupon", "wait 1");
        // Picks the second card in the coupon popup, which selects SAVE10.
        click(Ui.all(menu().popups().top().root, Card.class).get(1));
        Widget name = Ui.findIn(widget("coupon", Widget.class), "name", Widget.class);
        assertEquals("Ten off", MenuDriver.shown(name));
        // The name widget's width equals the font's measured width of "Ten off", so the name is
        // shown in full beside the expiry line.
        assertEquals(DrawContext.font().method_27525(class_2561.method_43470("Ten off")), name.w);
        // The coupon offer line runs /coupons; the webstore link asks the server for its link.
        drive("tap offer-0", "tap webstore");
        // Both taps are read together; the webstore link request must be the last line printed.
        List<String> lines = newLines();
        assertTrue(lines.contains("sent command coupons"), lines.toString());
        // The action id is taken before this line is matched, and that id must be the webstore
        // request's.
        assertTrue(lines.getLast().contains("store_action StoreActionPacket[version=13, requestId=" + actionId()
                + ", action=BITS, target=, arg=LINK,"), lines.toString());
    }

    @Test
    @Order(6)
    void k6BrowseAndOpenCrates() {
        // The crate list from k2 and k4 gives "3 crates".
        drive("crates", "wait 1");
        assertEquals("3 crates", shown("info-text"));
        // Opening a crate requests its contents; the GOLD reply names two groups.
        drive("crates gold", "wait 1");
        console(GOLD.formatted(asked("crate", "gold")));
        assertEquals(List.of("Hats", "Books"), cardNames());
        // A group leads to its items.
        click(cards().getFirst());
        assertInstanceOf(ItemsPage.class, page());
        console("recv apexintegration:store_items varint:" + asked("items", "gold|hats") + " str:gold str:hats count:1"
                + " str:cap text:\"Red Cap\" item:minecraft:turtle_helmet str:rare double:0.5 bool:false str:\"\""
                + " text:{\"text\":\"\"} count:0 count:0 str:HEADWEAR count:0 varint:0 text:{\"text\":\"\"} str:\"\" double:0");
        // The single item in the reply becomes the page's only card.
        assertEquals(List.of("Red Cap"), cardNames());
        // Opening without a key: the server says NOKEY and the key's purchase dialog opens.
        drive("tap back", "wait 1", "tap main");
        int id = actionId();
        assertTrue(newly("store_action").getFirst().contains("action=OPEN, target=gold,"));
        // NOKEY opens the key's purchase dialog as a popup, and the crate is requested again.
        console("recv apexintegration:store_result varint:" + id
                + " bool:false str:NOKEY text:\"No key\" str:\"\" varint:0 double:0 double:250 varint:0");
        assertEquals(1, menu().popups().count());
        // Compares a request id with an action id; this only holds if the crate request was
        // numbered after the action.
        assertTrue(asked("crate", "gold") > id);
        // Escape closes the purchase dialog so that k7 starts without a popup.
        console("key escape");
    }

    @Test
    @Order(7)
    void k7BlacklistAndPityTarget() {
        // The SPECIES arguments are the request id, the crate id, its kind and the pity target,
        // which is empty here.
        drive("crates legend", "wait 1");
        console(SPECIES.formatted(asked("crate", "legend"), "legend", "legend", ""));
        // A species crate still shows on the crate page.
        assertInstanceOf(CratePage.class, page());
        // Eevee is picked first: adding it is refused (the list is full) and the crate is asked for again.
        drive("tap square2");
        int id = actionId();
        assertTrue(newly("store_action").getFirst().contains("action=BLACKLIST, target=eevee, arg=, amount=1,"));
        console("recv apexintegration:store_result varint:" + id
                + " bool:false str:FULL text:{\"text\":\"\"} str:\"\" varint:0 double:0 double:250 varint:0");
        // A FULL refusal makes the client request the crate again.
        assertTrue(asked("crate", "legend") > id);
        console(SPECIES.formatted(asked("crate", "legend"), "legend", "legend", ""));
        // Dratini, already blacklisted, is lifted.
        click(cards().getLast());
        drive("tap square2");
        assertTrue(newly("store_action").getFirst().contains("action=BLACKLIST, target=dratini, arg=, amount=0,"));

        // The egg crate uses the same species layout, but the button there sends PITY with the
        // selected species.
        drive("crates egg", "wait 1");
        console(SPECIES.formatted(asked("crate", "egg"), "egg", "egg", ""));
        drive("tap square2");
        assertTrue(newly("store_action").getFirst().contains("action=PITY, target=egg, arg=eevee,"));
        console("recv apexintegration:store_result varint:" + actionId()
                + " bool:true str:OK text:{\"text\":\"\"} str:\"\" varint:0 double:0 double:250 varint:0");
        // The pity target picked again clears it.
        console(SPECIES.formatted(asked("crate", "egg"), "egg", "egg", "eevee"));
        // With eevee now the pity target in the reply, the same tap sends PITY with an empty arg,
        // which clears it.
        drive("tap square2");
        assertTrue(newly("store_action").getFirst().contains("action=PITY, target=egg, arg=,"));
    }

    @Test
    @Order(8)
    void k8SpinScreen() {
        // A phase other than ROLL for a session that has no screen is dropped.
        console(spin("CLAIMED"));
        // The CLAIMED payload was dropped, so the store screen is still showing.
        assertInstanceOf(StoreScreen.class, client.field_1755);
        // ROLL opens the spin screen for session 7, and every SPIN action targets 7.
        console(spin("ROLL"));
        SpinScreen spin = assertInstanceOf(SpinScreen.class, client.field_1755);
        // During a roll the left button sends SKIP.
        drive("tap left", "wait 1");
        assertTrue(newly("store_action").getFirst().contains("action=SPIN, target=7, arg=SKIP,"));
        // Ten ticks let the roll settle before the next tap.
        GameRun.tick(10);
        // A reroll holds the claim button too until the server answers with the spin.
        drive("tap left", "wait 1");
        assertTrue(newly("store_action").getFirst().contains("action=SPIN, target=7, arg=REROLL,"));
        // After a reroll, the claim button stays disabled until the next ROLL arrives.
        assertFalse(widget("right", Button.class).enabled);
        console("recv apexintegration:store_result varint:" + actionId()
                + " bool:true str:OK text:{\"text\":\"\"} str:\"\" varint:0 double:0 double:250 varint:0");
        console(spin("ROLL"));
        // After the new ROLL, the right button claims.
        drive("tap right", "wait 1");
        assertTrue(newly("store_action").getFirst().contains("action=SPIN, target=7, arg=CLAIM,"));
        console("recv apexintegration:store_result varint:" + actionId()
                + " bool:true str:OK text:{\"text\":\"\"} str:\"\" varint:0 double:0 double:250 varint:0");
        // CLAIMED for the open session updates the same screen instead of replacing it.
        console(spin("CLAIMED"));
        assertEquals(spin, client.field_1755);
        // After a claim, the right button asks to spin AGAIN.
        drive("tap right", "wait 1");
        int id = actionId();
        assertTrue(newly("store_action").getFirst().contains("action=SPIN, target=7, arg=AGAIN,"));
        console("recv apexintegration:store_result varint:" + id
                + " bool:false str:NOKEY text:\"No key left\" str:\"\" varint:0 double:0 double:250 varint:0");
        // The NOKEY refusal shows its reason on the spin screen.
        assertEquals("No key left", shown("status"));
        // The left button sends CLOSE and returns to the store screen.
        drive("tap left", "wait 1");
        assertTrue(newly("store_action").getFirst().contains("action=SPIN, target=7, arg=CLOSE,"));
        assertInstanceOf(StoreScreen.class, client.field_1755);
    }

    @Test
    @Order(9)
    void k9InfoAndSettings() {
        // Info sends an INFO action, and settings opens a popup with two checkboxes.
        drive("store home", "wait 1", "tap info", "tap settings", "wait 1");
        assertTrue(newly("store_action").getFirst().contains("action=INFO, target=, arg=,"));
        assertEquals(1, menu().popups().count());
        List<Checkbox> boxes = Ui.all(menu().popups().top().root, Checkbox.class);
        assertEquals(2, boxes.size());
        // The first checkbox turns on store classic menus.
        click(boxes.getFirst());
        assertTrue(UserOptions.getClientMenus().storeUseClassicMenus());
        GameRun.tick(1);
        // After a tick, the hello is resent with flags=1, the store value next to crates' 2 from
        // k1.
        assertTrue(newly("store_request").getLast().endsWith("what=hello, arg=, flags=1]"));
    }

    // ---- helpers

    private static String spin(String phase) {
        // Session 7, the gold spinner crate, in the given phase, with two rewards and one group.
        return "recv apexintegration:store_spin varint:7 str:gold str:spinner text:\"Gold Crate\" item:minecraft:chest varint:1"
                + " varint:1 varint:1 varint:2 str:" + phase + " count:2"
                + " text:Hat item:minecraft:turtle_helmet str:rare str:\"\" count:0 count:0"
                + " text:Book item:minecraft:book str:common str:\"\" count:0 count:0 varint:1"
                + " count:1 text:Hats item:minecraft:turtle_helmet str:rare double:0.6 varint:1 varint:3 str:\"\" count:0"
                + " bool:false bool:false count:0"
                + " text:Book str:common double:0.2 double:0.4 str:pc varint:0 text:{\"text\":\"\"} varint:0 varint:0 text:Books"
                + " bool:false text:{\"text\":\"\"} count:0 text:{\"text\":\"\"} str:\"\" count:0 bool:false double:0 double:0"
                + " double:0";
    }

    private static void console(String line) {
        // Runs a console line and logs its output in SENT.
        GameRun.console(line);
        SENT.addAll(GameRun.lines());
        // Any logged line that starts with "error" fails the test, including lines logged earlier.
        assertTrue(SENT.stream().noneMatch(l -> l.startsWith("error")), SENT.toString());
    }

    /** Every line printed since the last call to newLines or newly. */
    private static List<String> newLines() {
        // Logs pending output first, so the returned lines include everything printed so far.
        SENT.addAll(GameRun.lines());
        // Copies the range, because SENT keeps growing after this returns.
        List<String> fresh = List.copyOf(SENT.subList(mark, SENT.size()));
        mark = SENT.size();
        return fresh;
    }

    /** The payloads of one kind sent since the last call. */
    private static List<String> newly(String path) {
        // The trailing space makes the path match exactly, so a kind whose name begins with
        // another kind's name is not caught.
        return newLines().stream().filter(l -> l.startsWith("sent apexintegration:" + path + " ")).toList();
    }

    /** The request id of the latest request for what/arg. */
    private static int asked(String what, String arg) {
        SENT.addAll(GameRun.lines());
        // Quoting and the trailing comma pin the values: arg "" matches only "arg=," and not
        // "arg=legend,".
        Pattern request = Pattern.compile("requestId=(\\d+), what=" + Pattern.quote(what) + ", arg=" + Pattern.quote(arg) + ",");
        // The scan runs from the end, so the latest matching request wins.
        for (int i = SENT.size() - 1; i >= 0; i--) {
            Matcher m = request.matcher(SENT.get(i));
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        // Fails the test when no such request was ever sent.
        throw new AssertionError("never asked " + what + " " + arg);
    }

    /** The request id of the latest store action. */
    private static int actionId() {
        SENT.addAll(GameRun.lines());
        // Matches store actions of any type; the scan below returns the newest one's id.
        Pattern action = Pattern.compile("StoreActionPacket\\[version=13, requestId=(\\d+),");
        for (int i = SENT.size() - 1; i >= 0; i--) {
            Matcher m = action.matcher(SENT.get(i));
            if (m.find()) return Integer.parseInt(m.group(1));
        }
        throw new AssertionError("no action sent");
    }

    private static void drive(String... lines) {
        MenuDriver.drive(lines);
        // Logs what the driven steps printed, so the later helpers can see it.
        SENT.addAll(GameRun.lines());
    }

    private static void click(Widget widget) {
        // Clicks the widget's centre through the menu script, then waits a tick.
        drive("click " + (widget.x + widget.w / 2) + " " + (widget.y + widget.h / 2), "wait 1");
    }

    /** The page the store screen shows. */
    private static Object page() {
        try {
            // Reads the page field that MenuScreen declares, through reflection, from the current
            // store screen.
            Field page = MenuScreen.class.getDeclaredField("page");
            page.setAccessible(true);
            return page.get(assertInstanceOf(StoreScreen.class, client.field_1755));
        } catch (ReflectiveOperationException e) {
            // Fails the test if the field cannot be found or read.
            throw new AssertionError(e);
        }
    }

    /** The cards the page's grid shows. */
    private static List<Card> cards() {
        // Only cards inside the grid are counted, so popups and other cards are left out.
        return Ui.all(widget("grid", ItemList.class), Card.class);
    }

    private static List<String> cardNames() {
        // Each card's text is read from its nested "name" widget.
        return cards().stream().map(card -> MenuDriver.shown(Ui.search(card, "name", Widget.class))).toList();
    }

    /** The widget and every group around it are visible. */
    private static boolean displayed(Widget widget) {
        // A hidden ancestor hides the widget even when its own visible flag is true.
        for (Widget each = widget; each != null; each = each.parent) if (!each.visible) return false;
        return true;
    }

    private static String shown(String id) {
        // Looks up the widget by id and returns the text it shows.
        return MenuDriver.shown(widget(id, Widget.class));
    }
}
