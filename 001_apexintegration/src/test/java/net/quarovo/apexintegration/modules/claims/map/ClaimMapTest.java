/*
 * Tests how claim and outbreak payloads from the server reach the world map and minimap
 * highlighters, and how the world map's right-click menu turns a tile selection or a clicked claim
 * into claim packets. The shared setup starts the game once. It registers the claim and outbreak
 * highlighters into fresh registries, and the tests index them by that registration order. It then
 * joins and feeds a claim config and a claim-block balance before any test runs. Each test pushes
 * payloads through GameRun.console and reads back highlight state, drawn panel rows or the sent
 * packet lines. TestMap and TestMenu supply the accessor methods by reflection, so MapMenu can
 * read the screen's private right-click state.
 */
package net.quarovo.apexintegration.modules.claims.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.mixins.features.claims.xaero.DropDownWidgetAccessor;
import net.quarovo.apexintegration.mixins.features.claims.xaero.GuiMapAccessor;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.modules.outbreaks.MinimapOutbreakHighlighter;
import net.quarovo.apexintegration.modules.outbreaks.WorldMapOutbreakHighlighter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xaero.common.XaeroMinimapSession;
import xaero.lib.client.gui.widget.dropdown.DropDownWidget;
import xaero.map.gui.GuiMap;
import xaero.map.gui.MapTileSelection;
import xaero.map.gui.dropdown.rightclick.GuiRightClickMenu;
import xaero.map.gui.dropdown.rightclick.RightClickOption;
import xaero.map.highlight.AbstractHighlighter;
import xaero.map.highlight.HighlighterRegistry;

/** Jobs M6 (claims on the maps), M7 (the world map's claim menu) and N1 (outbreak circles on the maps). */
class ClaimMapTest {
    /**
     * Base's id is used by two tests: m6 removes this claim at its end, and m7 sends it again, so
     * neither test relies on running first.
     */
    private static final String BASE = "22222222-2222-2222-2222-222222222222";
    private static final class_5321<class_1937> OVERWORLD = class_1937.field_25179;
    /**
     * A second dimension key, built from the dimension registry key and an id, checks that
     * highlights are kept per dimension.
     */
    private static final class_5321<class_1937> NETHER =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("minecraft:the_nether"));
    /**
     * Static state shared by every test; the highlighters are never reset, so a test must remove
     * or re-send what it depends on.
     */
    private static class_310 client;
    private static AbstractHighlighter claims;
    private static AbstractHighlighter outbreaks;
    private static xaero.common.minimap.highlight.AbstractHighlighter minimapClaims;

    @BeforeAll
    static void start() {
        // Set before GameRun.start so that the start sees it.
        System.setProperty("fabric.stub.mods", "xaeroworldmap,xaerominimap");
        client = GameRun.start();
        // refreshed() reads through the current minimap session, so one must exist before any
        // claim payload arrives.
        XaeroMinimapSession.setCurrentSession(new XaeroMinimapSession());
        // What the highlighter registry mixins add at the head of each map's HighlighterRegistry.end.
        HighlighterRegistry registry = new HighlighterRegistry();
        registry.register(new WorldMapClaimHighlighter());
        registry.register(new WorldMapOutbreakHighlighter());
        registry.end();
        // Index 0 and index 1 follow the register calls above; swapping those calls would swap
        // claims and outbreaks.
        claims = registry.getHighlighters().get(0);
        outbreaks = registry.getHighlighters().get(1);
        var minimap = new xaero.common.minimap.highlight.HighlighterRegistry();
        minimap.register(new MinimapClaimHighlighter());
        minimap.register(new MinimapOutbreakHighlighter());
        minimap.end();
        // Only the minimap's claim highlighter is kept; the minimap's outbreak highlighter is
        // registered but not read.
        minimapClaims = minimap.getHighlighters().get(0);
        GameRun.console("join play.lumora.example");
        GameRun.console("recv apexintegration:claim_config id:minecraft:diamond_sword id:minecraft:book "
                + "varint:100 varint:5 varint:64 bool:true varint:128 varint:8");
        GameRun.console("recv apexintegration:claim_blocks varint:300 varint:1000 bool:false");
        // The player stands at the origin, and m7's reach checks are measured from there: chunks 2
        // to 3 are in reach, chunk 20 (blocks 320 to 335) is not.
        client.field_1724.method_5814(0, 64, 0);
    }

    /**
     * Builds one claim entry in the console's typed-token form: x from minX to maxX, z from 0 to
     * 15. Relation 1 also sets the last bool. For example, claim(BASE, 0, 31, 1, ...) covers
     * chunks 0 and 1 on x and chunk 0 on z, which is the 32 x 16 the tooltip reports.
     */
    private static String claim(String id, int minX, int maxX, int relation, String name, String owner) {
        return "uuid:" + id + " bool:false int:" + minX + " int:0 int:" + maxX + " int:15 byte:" + relation
                + " str:" + name + " str:" + owner + " bool:false bool:" + (relation == 1);
    }

    /**
     * True when the claim update asked the minimap's dimension highlight handler to refresh, which
     * shows the minimap learned of the change.
     */
    private static boolean refreshed() {
        return XaeroMinimapSession.getCurrentSession().getMinimapProcessor().getMinimapWriter()
                .getDimensionHighlightHandler().takeRefreshRequest();
    }

    @Test
    void m6MapClaimsColourTheirChunksOnBothMaps() {
        // Own claim at chunks 0-1, another player's at chunk 4, an admin claim at chunk 8.
        GameRun.console("recv apexintegration:claim_map id:minecraft:overworld bool:true count:3 "
                + claim(BASE, 0, 31, 1, "Base", "Steve") + " "
                + claim("33333333-3333-3333-3333-333333333333", 64, 79, 0, "\"\"", "Alex") + " "
                + claim("44444444-4444-4444-4444-444444444444", 128, 143, 2, "Spawn", "Admin"));
        assertTrue(refreshed());
        // Chunk 1 spans blocks 16 to 31, inside Base. The minimap sees chunk 4 (blocks 64 to 79),
        // and chunk 2 (32 to 47) lies between the claims.
        assertTrue(claims.chunkIsHighlit(OVERWORLD, 1, 0));
        assertTrue(minimapClaims.chunkIsHighlit(OVERWORLD, 4, 0));
        assertFalse(claims.chunkIsHighlit(OVERWORLD, 2, 0));
        assertFalse(claims.chunkIsHighlit(NETHER, 1, 0));
        // Own colour 0xFFC93C on the 2-block border, packed blue, green, red, alpha.
        int[] colours = claims.getChunkHighlitColor(OVERWORLD, 0, 0);
        // Index 0 is the chunk's corner block, which lies on the border: 0xFFC93C becomes bytes 3C
        // C9 FF with alpha D0.
        assertEquals(0x3CC9FFD0, colours[0]);
        // Index 5 << 4 | 5 is block (5, 5) of the chunk, inside the border, so it stays
        // transparent.
        assertEquals(0, colours[5 << 4 | 5]);
        assertEquals("Base · Yours · 32 x 16", claims.getBlockHighlightBluntTooltip(OVERWORLD, 5, 5).getString());
        // A claim sent with an empty name shows as "Claim", and block 70 falls in that player's
        // chunk 4.
        assertEquals("Claim · Owned by Alex · 16 x 16", claims.getBlockHighlightBluntTooltip(OVERWORLD, 70, 5).getString());
        // Admin claims are drawn on the test realm only.
        assertNull(claims.getChunkHighlitColor(OVERWORLD, 8, 0));
        // Only mine: the other player's claim leaves the map.
        UserOptions.getClaims().setMapOnlyMine(true);
        // Changing the option alone does not touch the drawn claims; refilter applies it. The
        // option is reset afterwards so later checks see every claim again.
        MapClaims.refilter();
        assertFalse(claims.chunkIsHighlit(OVERWORLD, 4, 0));
        assertTrue(claims.chunkIsHighlit(OVERWORLD, 0, 0));
        UserOptions.getClaims().setMapOnlyMine(false);
        MapClaims.refilter();
        // Removed by id; a removal for another dimension changes nothing.
        GameRun.console("recv apexintegration:claim_map_remove id:minecraft:the_nether count:1 uuid:" + BASE);
        assertTrue(claims.chunkIsHighlit(OVERWORLD, 0, 0));
        GameRun.console("recv apexintegration:claim_map_remove id:minecraft:overworld count:1 uuid:" + BASE);
        assertFalse(claims.chunkIsHighlit(OVERWORLD, 0, 0));
        assertTrue(claims.chunkIsHighlit(OVERWORLD, 4, 0));
    }

    @Test
    void n1OutbreakCirclesAreDrawnUntilTheServerEndsThem() {
        // Shared prefix: the bool after it is true to show or move an outbreak and false to end
        // it, keyed by the outbreak's id.
        String outbreak = "recv apexintegration:outbreak_map uuid:55555555-5555-5555-5555-555555555555 bool:";
        // Centre (100, 50) with radius 24 spans x 76 to 124, which is chunks 4 to 7. So chunk 6 is
        // lit and chunk 9 (x 144 to 159) is not.
        GameRun.console(outbreak + "true id:minecraft:overworld double:100 double:50 float:24 text:\"Wild Eevee\"");
        assertTrue(outbreaks.chunkIsHighlit(OVERWORLD, 6, 3));
        assertFalse(outbreaks.chunkIsHighlit(NETHER, 6, 3));
        assertFalse(outbreaks.chunkIsHighlit(OVERWORLD, 9, 3));
        // Block (110, 50) is 10 blocks from the centre, well inside the circle, so the tooltip
        // carries the outbreak's text.
        assertEquals("Wild Eevee", outbreaks.getBlockHighlightSubtleTooltip(OVERWORLD, 110, 50).getString());
        int[] colours = outbreaks.getChunkHighlitColor(OVERWORLD, 6, 3);
        // Block (100, 50) is in the filled middle.
        assertTrue(colours[2 << 4 | 4] != 0);
        // The next chunk east is reached at (112, 50); its far corner (127, 63) lies outside the circle.
        colours = outbreaks.getChunkHighlitColor(OVERWORLD, 7, 3);
        // Index 2 << 4 is offset (0, 2) in chunk 7, which is block (112, 50). That block is 12
        // from the centre, inside the radius of 24.
        assertTrue(colours[2 << 4] != 0);
        // Block (127, 63) is about 30 from the centre (27 and 13 apart), beyond 24, so its entry
        // is 0.
        assertEquals(0, colours[15 << 4 | 15]);
        // Moved to the nether, then ended.
        GameRun.console(outbreak + "true id:minecraft:the_nether double:100 double:50 float:24 text:\"Wild Eevee\"");
        // Resending the same id with another dimension moves the circle; the overworld copy is
        // gone.
        assertFalse(outbreaks.chunkIsHighlit(OVERWORLD, 6, 3));
        assertTrue(outbreaks.chunkIsHighlit(NETHER, 6, 3));
        GameRun.console(outbreak + "false id:minecraft:the_nether double:0 double:0 float:0 text:\"\"");
        assertFalse(outbreaks.chunkIsHighlit(NETHER, 6, 3));
    }

    @Test
    void m7RightClickMenuGrowsAndDeletesClaims() throws Exception {
        // Base is sent again because m6 removed it, and this class fixes no test order.
        GameRun.console("recv apexintegration:claim_map id:minecraft:overworld bool:true count:1 "
                + claim(BASE, 0, 31, 1, "Base", "Steve"));
        TestMap map = new TestMap();
        client.method_1507(map);
        // Collects the output so far, so later GameRun.line checks see only lines produced after
        // this point.
        GameRun.lines();
        // The two chunks east of Base: grows it by 512 blocks.
        MapTileSelection selection = new MapTileSelection(2, 0);
        selection.setEnd(3, 0);
        map.setMapTileSelection(selection);
        // Right-click at block (40, 8), inside chunk 2 of the selection, with the menu placed at
        // GUI point (100, 50).
        map.openRightClick(OVERWORLD, 40, 8, 100, 50, 80);
        // (101, 52) sits just inside the menu's corner, and panel() reads rows at the same point.
        hover(101, 52);
        assertEquals(List.of("Grow Base (+512 blocks)"), panel());
        // False means the menu took the click and the map never sees it; the point (185, 66) is
        // the first entry.
        assertFalse(click(185, 66));
        assertEquals("sent apexintegration:claim_chunks ClaimChunksPacket[minChunkX=2, minChunkZ=0, maxChunkX=3, "
                + "maxChunkZ=0, grow=Optional[" + BASE + "]]", GameRun.line("sent apexintegration:claim_chunks"));
        // Using an entry closes the menu, so the accessor reports none.
        assertTrue(map.apexintegration$getRightClickMenu() == null);
        // Out of reach: the entry says why and clicking it sends nothing.
        selection = new MapTileSelection(20, 0);
        map.setMapTileSelection(selection);
        map.openRightClick(OVERWORLD, 330, 8, 100, 50, 80);
        hover(101, 52);
        assertEquals(List.of("Claim: too far away"), panel());
        assertFalse(click(185, 66));
        assertNull(GameRun.line("sent apexintegration:claim_chunks"));
        // On Base with no selection: delete takes two clicks.
        map.setMapTileSelection(null);
        map.openRightClick(OVERWORLD, 5, 5, 100, 50, 80);
        hover(101, 52);
        assertEquals(List.of("Delete Base", "Open claim menu", "Teleport"), panel());
        // The first click only arms the delete: nothing is sent, and the label changes to ask for
        // a second click.
        assertFalse(click(185, 66));
        assertNull(GameRun.line("sent apexintegration:claim_action"));
        assertEquals("Click again to delete Base", panel().get(0));
        assertFalse(click(185, 66));
        // The second click sends action 0 for Base's id with no parent and zeroed chunk bounds.
        assertEquals("sent apexintegration:claim_action ClaimActionPacket[action=0, claim=" + BASE + ", parent=Optional.empty, "
                + "minChunkX=0, minChunkZ=0, maxChunkX=0, maxChunkZ=0]", GameRun.line("sent apexintegration:claim_action"));
        // Closes the map screen so that no other test starts with it open.
        client.method_1507(null);
    }

    /** The panel's rows as the map screen's after-render hook draws them: title first. */
    private static List<String> panel() {
        List<String> rows = new ArrayList<>();
        // The text-drawing method is overridden to record each string and return x without
        // painting, so the panel's rows can be read in order.
        class_332 graphics = new class_332(client, new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
                rows.add(text.getString());
                return x;
            }
        };
        GuiMap map = (GuiMap) client.field_1755;
        // The same mouse point as hover(), so the panel reflects the hovered entry.
        MapMenu.renderPanel(graphics, map, ((GuiMapAccessor) map).apexintegration$getRightClickMenu(), 101, 52);
        // The first recorded row is the title, which is dropped.
        return rows.subList(1, rows.size());
    }

    /** The pointer over a point of the map screen (GUI coordinates), then one frame. */
    private static void hover(int x, int y) {
        // The pointer is set at twice the GUI coordinates, which matches a GUI scale of two, and
        // one tick lets the screen see it.
        client.field_1729.setPosition(x * 2, y * 2);
        GameRun.tick(1);
    }

    /** A left click as Fabric hands it to the screen's click listeners; true lets it through to the map. */
    private static boolean click(int x, int y) {
        GameRun.lines();
        // Button 0 is the left button. The return value comes from Fabric's allow-click event for
        // the current screen.
        boolean through = ScreenMouseEvents.allowMouseClick(client.field_1755).invoker()
                .allowMouseClick(client.field_1755, x, y, 0);
        GameRun.tick(1);
        return through;
    }

    /**
     * Reads a private field declared on owner. Any reflection failure becomes an AssertionError,
     * so the test fails instead of going on with null.
     */
    private static Object field(Object target, Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
        try {
            // The method is looked up on DropDownWidget whatever the target's class, so only that
            // class's declared methods can be called.
            Method method = DropDownWidget.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The world map screen as the game builds it with the mod's mixins applied: GuiMapMixin's body at the return of
     * getRightClickOptions and the GuiMapAccessor fields.
     */
    @SuppressWarnings("unchecked")
    static final class TestMap extends GuiMap implements GuiMapAccessor {
        /**
         * Wrapper cached for the current real menu, so repeated calls return one object while
         * Xaero keeps the same menu.
         */
        private TestMenu menu;

        @Override
        public ArrayList<RightClickOption> getRightClickOptions() {
            // Xaero's own options come first, and the claim entries are appended after them from
            // the screen's private right-click dimension and block coordinates.
            ArrayList<RightClickOption> options = super.getRightClickOptions();
            MapMenu.addOptions(this, options, (class_5321<class_1937>) field(this, GuiMap.class, "rightClickDim"),
                    apexintegration$getMapTileSelection(), (int) field(this, GuiMap.class, "rightClickX"),
                    (int) field(this, GuiMap.class, "rightClickZ"));
            return options;
        }

        @Override
        public MapTileSelection apexintegration$getMapTileSelection() {
            return (MapTileSelection) field(this, GuiMap.class, "mapTileSelection");
        }

        @Override
        public GuiRightClickMenu apexintegration$getRightClickMenu() {
            GuiRightClickMenu real = (GuiRightClickMenu) field(this, GuiMap.class, "rightClickMenu");
            if (real == null) return null;
            // A new wrapper is built only when Xaero has replaced its menu; the check is by
            // identity.
            if (menu == null || menu.real != real) menu = new TestMenu(real);
            return menu;
        }
    }

    /** Xaero's right-click menu with DropDownWidgetAccessor applied. */
    static final class TestMenu extends GuiRightClickMenu implements DropDownWidgetAccessor {
        /**
         * The menu Xaero actually opened; the copy follows its closed state.
         */
        final GuiRightClickMenu real;

        TestMenu(GuiRightClickMenu real) {
            // Rebuilt from the real menu's target, entries, position, width and opening direction,
            // so the copy lays out its entries where the real one does.
            super(real.getTarget(), real.getEntries(), real.getXWithOffset(), real.getRenderYWithOffset(),
                    real.method_25368(), (boolean) field(real, DropDownWidget.class, "openingUp"));
            this.real = real;
        }

        @Override
        public boolean isClosed() {
            // The copy is never opened or closed itself, so the real menu's state is asked.
            return real.isClosed();
        }

        @Override
        public int apexintegration$getHoveredId(int mouseX, int mouseY, boolean nested, int maxHeight) {
            // Calls DropDownWidget's private hover lookup on the copy, which shares the real
            // menu's layout.
            return (int) invoke(this, "getHoveredId", new Class<?>[] {int.class, int.class, boolean.class, int.class},
                    mouseX, mouseY, nested, maxHeight);
        }

        @Override
        public int apexintegration$optionLimit(int height) {
            return (int) invoke(this, "optionLimit", new Class<?>[] {int.class}, height);
        }

        @Override
        public boolean apexintegration$scrolling(int dir) {
            return (boolean) invoke(this, "scrolling", new Class<?>[] {int.class}, dir);
        }

        @Override
        public boolean apexintegration$isOpeningUp() {
            return openingUp;
        }
    }
}
