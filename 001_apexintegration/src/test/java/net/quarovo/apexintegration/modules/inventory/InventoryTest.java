/*
 * Checks the inventory's side tabs, the balances tooltip filled from a server message, and the way
 * tooltip lines made of glyph runs turn into bars, all inside one running client joined to a
 * server. A nested screen subclass rebuilds its tab widgets on each init, and the click helper
 * presses at a point worked out from the screen's left, top and width plus the tab's place in that
 * list. The client is started once and shared by every test, so the open screen and the balances
 * tooltip carry from one test to the next. The balances test ends by leaving and rejoining, which
 * empties the tooltip back to its header.
 */
package net.quarovo.apexintegration.modules.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_490;
import net.minecraft.class_5684;
import net.minecraft.class_8824;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.mixins.accessors.ContainerScreenAccessor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs T1 (inventory tabs), T2 (balances) and T3 (tooltip bars). */
class InventoryTest {
    /**
     * Set once in start and shared by all tests; the assertions read its open screen (field_1755)
     * after clicks.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start();
        // Joining before any test runs puts the client in the server session that the tab and
        // balance checks depend on.
        GameRun.console("join play.lumora.example");
    }

    /** The inventory as the game runs it with the mod's mixins: the accessor, and the tabs added at init. */
    static final class Inventory extends class_490 implements ContainerScreenAccessor {
        final List<TabWidget> tabs = new ArrayList<>();

        Inventory() {
            super(class_310.method_1551().field_1724);
        }

        @Override
        protected void method_25426() {
            super.method_25426();
            // Init can run more than once on the same screen. Clearing first keeps the list from
            // gaining duplicates, and it makes each widget's list position match the index passed
            // to it.
            tabs.clear();
            // The index counts only available tabs, so a skipped tab leaves no gap in the spacing.
            int index = 0;
            for (InventoryTab tab : InventoryTab.values()) {
                if (!tab.isAvailable()) continue;
                TabWidget widget = new TabWidget(this, tab, index++);
                tabs.add(widget);
                method_37063(widget);
            }
        }

        @Override public int getLeftPos() { return field_2776; }
        @Override public int getTopPos() { return field_2800; }
        @Override public int getImageWidth() { return field_2792; }
    }

    private static Inventory open() {
        Inventory inventory = new Inventory();
        client.method_1507(inventory);
        return inventory;
    }

    private static void click(Inventory inventory, InventoryTab tab) {
        for (TabWidget widget : inventory.tabs) {
            if (widget.getTab() != tab) continue;
            // The press lands five pixels in from the tab column's left edge: left + width −
            // TAB_INSET + 5.
            int x = inventory.getLeftPos() + inventory.getImageWidth() - TabWidget.TAB_INSET + 5;
            // The list position gives the row. For the third tab, y = top + 2 × TAB_SPACING + 5.
            // Every widget whose tab matches gets a press, but init adds each tab at most once.
            int y = inventory.getTopPos() + inventory.tabs.indexOf(widget) * TabWidget.TAB_SPACING + 5;
            inventory.method_25402(x, y, 0);
        }
    }

    @Test
    void t1TabsSendTheirCommandsAndTheBalancesTabSendsNothing() {
        Inventory inventory = open();
        // Expected order of the available tabs. click relies on this order, because a tab's row is
        // its index here.
        assertEquals(List.of(InventoryTab.PC, InventoryTab.WARPS, InventoryTab.POKENAV, InventoryTab.PROFILE, InventoryTab.BALANCES,
                InventoryTab.SETTINGS), inventory.tabs.stream().map(TabWidget::getTab).toList());
        // lines() is read before any click, so the following line("sent command") lookups come
        // only after this point.
        GameRun.lines();
        click(inventory, InventoryTab.BALANCES);
        assertNull(GameRun.line("sent command"));
        // The Balances tab leaves the inventory open. Pokenav closes it, as the null screen on the
        // next check shows.
        assertSame(inventory, client.field_1755);
        click(inventory, InventoryTab.POKENAV);
        assertEquals("sent command pokenav open", GameRun.line("sent command"));
        assertNull(client.field_1755);
        // Without the profile menu on this server, the profile tab sends the plain command.
        click(open(), InventoryTab.PROFILE);
        assertEquals("sent command profile", GameRun.line("sent command"));
    }

    @Test
    void t2BalancesFillTheBalancesTooltipInServerOrderUntilTheNextJoin() {
        // Before any balances arrive, the tooltip holds only its header line.
        assertEquals(1, InventoryTab.BALANCES.getTooltip().size());
        // The message lists two entries as key and text pairs. One text is a JSON object and the
        // other a plain JSON string, and both must come out as their string.
        GameRun.console("recv apexintegration:balances count:2 str:coins text:{\"text\":\"Coins: 120\"} str:gems text:\"Gems: 4\"");
        List<String> lines = InventoryTab.BALANCES.getTooltip().stream().map(class_2561::getString).toList();
        // The result is the header, one blank line, then each balance in the order the server sent
        // it.
        assertEquals(List.of("Balances", "", "Coins: 120", "Gems: 4"), lines);
        GameRun.console("leave");
        GameRun.console("join play.lumora.example");
        // After leaving and rejoining, the received balances are gone and only the header is left.
        assertEquals(1, InventoryTab.BALANCES.getTooltip().size());
    }

    @Test
    void t3GlyphLinesOfTenOrMoreBecomeBars() {
        class_2561 bar = class_8824.fromJson(com.google.gson.JsonParser.parseString(
                "[{\"text\":\"\u275a\u275a\u275a\u275a\u275a\u275a\u275a\",\"color\":\"green\"},"
                        + "{\"text\":\"\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a\",\"color\":\"gray\"}]"));
        // Each input line gives exactly one component. The first line is plain text.
        List<class_5684> components = TooltipBars.components(List.of(class_2561.method_43470("Quest"), bar,
                class_2561.method_43470("\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a\u275a 45%")));
        assertEquals(3, components.size());
        assertTrue(components.get(1).getClass().isRecord());
        assertTrue(!components.get(2).getClass().isRecord(), "nine glyphs stay text");
        // The bar line has 7 green glyphs followed by 13 gray ones, 20 in all. 7 / 20 = 0.35, so
        // the green share sets the fill.
        assertEquals(0.35f, frac(components.get(1)), 0.001f);
        // A ten-glyph line with a comma-decimal percentage. The expected 0.455 comes from the
        // "45,5%" text, not from the 5-of-10 glyph split (0.5).
        assertEquals(0.455f, frac(TooltipBars.components(List.of(class_2561.method_43470(
                "\u2758\u2758\u2758\u2758\u2758\u2759\u2759\u2759\u2759\u2759 45,5%"))).get(0)), 0.001f);
        // The test expects null here, where ten glyphs are split by a space into two runs of five.
        assertNull(TooltipBars.components(List.of(class_2561.method_43470("\u275a\u275a\u275a\u275a\u275a \u275a\u275a\u275a\u275a\u275a"))));
    }

    /**
     * Reads the bar's frac by reflection. A missing method becomes an AssertionError, so the test
     * fails instead of ending in an error.
     */
    private static float frac(class_5684 bar) {
        try {
            var method = bar.getClass().getDeclaredMethod("frac");
            method.setAccessible(true);
            return (float) method.invoke(bar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
