/*
 * Checks the HUD layout editor and the elements it places inside a started game. Every HudLayout
 * call is given W and H, 640 and 360, as the area to lay out in. Tests move, scale and hide
 * elements through HudLayout or the editor's mouse handlers, then call the mixin bodies directly
 * by reflection to see how the game's draw would be changed. Drawing is judged from the pose
 * matrix of a graphics context over an off-screen image, not from pixels. Tests run in @Order and
 * share the client, the saved layout file and the joined server; l5 leaves and rejoins so l6 still
 * has a connection.
 */
package net.quarovo.apexintegration.modules.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.Matrix4f;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_345;
import net.minecraft.class_8646;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.mixins.features.bossbar.BossBarAreaHeadMixin;
import net.quarovo.apexintegration.mixins.features.claims.xaero.MinimapHudEditorMixin;
import net.quarovo.apexintegration.mixins.features.hud.GuiSidebarMixin;
import net.quarovo.apexintegration.modules.areahead.AreaHeadClient;
import net.quarovo.apexintegration.modules.hunts.HuntsHud;
import net.quarovo.apexintegration.modules.hunts.HuntsHudClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.common.config.option.MinimapProfiledConfigOptions;
import xaero.hud.minimap.module.MinimapSession;
import xaero.common.HudMod;

/** Jobs L1-L6: the HUD layout editor and what it places (boss bars, sidebar, minimap, hunts), and the area head. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudTest {
    private static final int W = 640, H = 360;
    private static class_310 client;

    @BeforeAll
    static void start() {
        // Set before GameRun.start; l4 expects HudLayout.element("minimap") to exist.
        System.setProperty("fabric.stub.mods", "xaerominimap");
        client = GameRun.start();
        GameRun.console("join play.lumora.example");
    }

    @Test
    @Order(1)
    void l1EditorMovesAnElementAndTheLayoutIsSavedAndReadBack() throws Exception {
        // The server packet opens the editor with the hunts element named.
        GameRun.console("recv apexintegration:hud_editor str:hunts");
        HudEditorScreen editor = assertInstanceOf(HudEditorScreen.class, client.field_1755);
        HudRect before = HudLayout.bounds(HuntsHud.INSTANCE, W, H);
        // Press 5 px inside the element, drag by the distance to (100, 60), release: if hunts
        // started at (4, 30), the drag delta is (96, 30).
        editor.method_25402(before.x() + 5, before.y() + 5, 0);
        editor.method_25403(105, 65, 0, 100 - before.x(), 60 - before.y());
        editor.method_25406(105, 65, 0);
        HudRect moved = HudLayout.bounds(HuntsHud.INSTANCE, W, H);
        assertEquals(100, moved.x());
        assertEquals(60, moved.y());
        // Closing the editor clears field_1755 and writes the layout file read next.
        editor.method_25419();
        assertNull(client.field_1755);
        Path file = GameRun.GAME_DIR.resolve("config/ggplaysintegration_hud.json");
        assertTrue(Files.readString(file).contains("\"hunts\""));
        // Emptying the in-memory elements before load proves the position comes back from the
        // file.
        HudConfig.get().elements.clear();
        HudConfig.load();
        client.method_1507(new HudEditorScreen(null, null));
        assertEquals(moved, HudLayout.bounds(HuntsHud.INSTANCE, W, H));
        // A broken file keeps the layout in use; an unknown element opens the editor with nothing selected.
        Files.writeString(file, "{\"elements\": [");
        HudConfig.load();
        assertEquals(moved, HudLayout.bounds(HuntsHud.INSTANCE, W, H));
        // Closes the editor opened above so the unknown-element check starts without a screen.
        client.field_1755.method_25419();
        assertNull(HudLayout.element("nope"));
        GameRun.console("recv apexintegration:hud_editor str:nope");
        assertInstanceOf(HudEditorScreen.class, client.field_1755).method_25419();
    }

    @Test
    @Order(2)
    void l2BossBarsDrawWhereTheLayoutPutsThemAndTheirTogglesGoToTheServer() {
        // One bar in the map so begin has something to place.
        client.field_1705.method_1740().bossBars().put(UUID.randomUUID(), new class_345(UUID.randomUUID(),
                class_2561.method_43470("Boss"), 0.5F, class_1259.class_1260.field_5784, class_1259.class_1261.field_5795,
                false, false, false));
        class_332 graphics = graphics();
        // With the default layout begin succeeds and adds no translation.
        assertTrue(BossBarHud.INSTANCE.begin(graphics, client.field_1705.method_1740().bossBars().values()));
        assertEquals(0F, pose(graphics).m30());
        // Pops the pose begin pushed; each successful begin here is followed by one method_22909.
        graphics.method_51448().method_22909();
        // Vanilla centres the 182-wide bar at x 229, y 3; moved to (20, 100) at 150% it is drawn from there.
        HudLayout.setScale(BossBarHud.INSTANCE, 1.5F, W, H);
        HudLayout.moveTo(BossBarHud.INSTANCE, 20, 100, W, H);
        assertTrue(BossBarHud.INSTANCE.begin(graphics, client.field_1705.method_1740().bossBars().values()));
        Matrix4f pose = pose(graphics);
        // 20 - 229 * 1.5 = -323.5 and 100 - 3 * 1.5 = 95.5, so the vanilla origin scaled by 1.5
        // lands at (20, 100).
        assertEquals(20 - 229 * 1.5F, pose.m30(), 0.01);
        assertEquals(100 - 3 * 1.5F, pose.m31(), 0.01);
        assertEquals(1.5F, pose.m00(), 0.01);
        graphics.method_51448().method_22909();
        HudLayout.setHidden(BossBarHud.INSTANCE, true, W, H);
        // Hidden, begin returns false, and no pop follows.
        assertFalse(BossBarHud.INSTANCE.begin(graphics, client.field_1705.method_1740().bossBars().values()));
        HudLayout.setHidden(BossBarHud.INSTANCE, false, W, H);

        // Per-bar visibility: the profile's BOSS_BAR_ settings become editor toggles that the server is told about.
        GameRun.lines();
        assertTrue(BossBarHud.INSTANCE.toggles().isEmpty());
        Matcher request = Pattern.compile("requestId=(\\d+), what=settings")
                .matcher(String.valueOf(GameRun.line("sent apexintegration:profile_request")));
        assertTrue(request.find());
        // Of the two settings only BOSS_BAR_AREA has the BOSS_BAR_ prefix, so exactly one toggle
        // appears.
        GameRun.console("recv apexintegration:profile_settings varint:" + request.group(1) + " count:2 str:BOSS_BAR_AREA "
                + "str:\"Boss Bar Area\" bool:true str:CHAT_PINGS str:Pings bool:false");
        assertEquals(1, BossBarHud.INSTANCE.toggles().size());
        // Flipping the setting from true sends a TOGGLE action for BOSS_BAR_AREA with false.
        BossBarHud.INSTANCE.toggles().getFirst().flip().run();
        GameRun.tick(1);
        String sent = GameRun.line("sent apexintegration:profile_action");
        assertTrue(sent.contains("TOGGLE") && sent.contains("BOSS_BAR_AREA") && sent.contains("false"), sent);
        // Clears the bar so later tests draw no boss bar.
        client.field_1705.method_1740().bossBars().clear();
    }

    @Test
    @Order(3)
    void l3SidebarIsPlacedFilledWithASampleWhileEditingAndLeftToTheOverhaul() throws Exception {
        // The editor shows a sample sidebar when none is shown, and removes it when it closes.
        client.method_1507(new HudEditorScreen(null, null));
        GameRun.tick(1);
        class_266 sample = client.field_1687.method_8428().method_1189(class_8646.field_45157);
        assertNotNull(sample);
        assertEquals("Scoreboard", sample.method_1114().getString());
        class_332 graphics = graphics();
        AtomicInteger drawn = new AtomicInteger();
        // Counts how often the wrapped sidebar draw is let through.
        Operation<Void> original = args -> {
            drawn.incrementAndGet();
            return null;
        };
        sidebar(graphics, sample, original);
        assertEquals(1, drawn.get());
        HudRect natural = HudLayout.bounds(ScoreboardHud.INSTANCE, W, H);
        HudLayout.moveTo(ScoreboardHud.INSTANCE, 450, 250, W, H);
        // place returns the shift to apply: moving to (450, 250) gives 450 - natural.x and 250 -
        // natural.y.
        float[] place = ScoreboardHud.INSTANCE.place(natural.x(), natural.y(), natural.w(), natural.h(), W, H);
        assertEquals(450 - natural.x(), place[0], 0.01);
        assertEquals(250 - natural.y(), place[1], 0.01);
        client.field_1755.method_25419();
        GameRun.tick(1);
        // Closing the editor removes the sample objective again.
        assertNull(client.field_1687.method_8428().method_1189(class_8646.field_45157));
        // Hidden: not drawn. With Scoreboard Overhaul drawing this frame, vanilla's sidebar is left alone.
        HudLayout.setHidden(ScoreboardHud.INSTANCE, true, W, H);
        sidebar(graphics, sample, original);
        assertEquals(1, drawn.get());
        // A hidden sidebar gets no placement at all.
        assertNull(ScoreboardHud.INSTANCE.place(natural.x(), natural.y(), natural.w(), natural.h(), W, H));
        // Marks this frame as drawn by the overhaul, so the body passes the draw through untouched
        // and unshifted.
        ScoreboardHud.INSTANCE.overhaulFrame();
        sidebar(graphics, sample, original);
        assertEquals(2, drawn.get());
        assertEquals(0F, pose(graphics).m30());
        HudLayout.setHidden(ScoreboardHud.INSTANCE, false, W, H);
    }

    @Test
    @Order(4)
    void l4XaeroMinimapIsMovedByTheEditorAndStaysVisibleUnderIt() throws Exception {
        // Xaero's part: a session while in the world and a 180 px minimap (90 GUI px at scale 2).
        BuiltInHudModules.MINIMAP.setCurrentSession(new MinimapSession(BuiltInHudModules.MINIMAP));
        // Size 180 in the current profile; the HUD element reports 90, half of it.
        HudMod.INSTANCE.getHudConfigs().getClientConfigManager().getCurrentProfile().set(MinimapProfiledConfigOptions.SIZE, 180);
        HudElement minimap = HudLayout.element("minimap");
        assertNotNull(minimap);
        assertEquals(90, minimap.width());
        // Placed at (10, 200) it keeps to the left edge and is measured from the bottom: 360 - 200 - 90 = 70.
        HudLayout.moveTo(minimap, 10, 200, W, H);
        assertFalse(BuiltInHudModules.MINIMAP.getUsedTransform().fromRight);
        assertTrue(BuiltInHudModules.MINIMAP.getUsedTransform().fromBottom);
        assertEquals(10, BuiltInHudModules.MINIMAP.getUsedTransform().x);
        assertEquals(70, BuiltInHudModules.MINIMAP.getUsedTransform().y);
        // Without the editor open the body does not force the minimap to show.
        assertFalse(underEditor());
        // Opening the editor on the minimap element is what makes the body force it visible.
        client.method_1507(new HudEditorScreen(minimap, null));
        assertTrue(underEditor());
        client.field_1755.method_25419();
    }

    @Test
    @Order(5)
    void l5HuntsPanelShowsTheServersHuntsUntilClearedOrDisconnected() {
        // Two hunts; the first one's varlong 3600000 sets its deadline one hour after receipt.
        GameRun.console("recv apexintegration:hunts_hud count:2 text:Daily int:-23296 text:\"Catch 3 Fire types\" text:\"\" "
                + "item:minecraft:golden_apple count:1 text:\"1/3 caught\" varlong:3600000 varlong:86400000 "
                + "text:Weekly int:-16711681 text:\"Defeat a trainer\" text:\"\" item:empty count:0 varlong:30000 varlong:604800000");
        assertEquals(2, HuntsHudClient.entries().size());
        // The deadline is absolute, receipt time plus 3,600,000 ms, so the time left lies between
        // 3,590,000 and 3,600,000 ms.
        long left = HuntsHudClient.entries().getFirst().deadline() - System.currentTimeMillis();
        assertTrue(left > 3_590_000 && left <= 3_600_000, String.valueOf(left));
        assertTrue(HuntsHud.INSTANCE.width() > 0 && HuntsHud.INSTANCE.height() > 0);
        // An empty list clears the entries, and the panel's width drops to 0.
        GameRun.console("recv apexintegration:hunts_hud count:0");
        assertTrue(HuntsHudClient.entries().isEmpty());
        assertEquals(0, HuntsHud.INSTANCE.width());
        GameRun.console("recv apexintegration:hunts_hud count:1 text:Daily int:-1 text:Hunt text:\"\" item:empty count:0 "
                + "varlong:1000 varlong:2000");
        // One entry is loaded first so that leaving the server is what clears it.
        GameRun.console("leave");
        GameRun.tick(1);
        assertTrue(HuntsHudClient.entries().isEmpty());
        // Rejoins so l6 still runs connected.
        GameRun.console("join play.lumora.example");
    }

    @Test
    @Order(6)
    void l6AreaHeadTakesTheGlyphsPlaceInTheBossBarTitle() throws Exception {
        GameRun.console("recv apexintegration:area_head str:\u2605 str:e30=");
        AreaHeadClient.Head head = AreaHeadClient.current();
        assertNotNull(head);
        // 0x2605 is the code point of the glyph sent as the first string.
        assertEquals(0x2605, head.codepoint());
        class_332 graphics = graphics();
        AtomicInteger original = new AtomicInteger();
        Operation<Integer> call = args -> original.incrementAndGet();
        // "Area ★ Spawn": drawn without the original call, the cursor ends after the whole title (and its shadow).
        assertEquals(10 + 12 * 6 + 1, areaHead(graphics, class_2561.method_43470("Area \u2605 Spawn"), call));
        assertEquals(0, original.get());
        // A title without the glyph goes through the original call, whose counter returns 1.
        assertEquals(1, areaHead(graphics, class_2561.method_43470("No head here"), call));
        // An empty texture clears the head; bars then draw as usual.
        GameRun.console("recv apexintegration:area_head str:\u2605 str:\"\"");
        assertNull(AreaHeadClient.current());
        // With no head set, even the glyph title calls the original, so the count reaches 2.
        assertEquals(2, areaHead(graphics, class_2561.method_43470("Area \u2605 Spawn"), call));
    }

    private static class_332 graphics() {
        // Graphics over a 1280x720 ARGB image, so drawing needs no window.
        return new class_332(client, new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB));
    }

    private static Matrix4f pose(class_332 graphics) {
        // Top matrix of the pose stack; m30 and m31 carry the translation, m00 the x scale.
        return graphics.method_51448().method_23760().method_23761();
    }

    /** GuiSidebarMixin's body, as the game runs it around the HUD's sidebar draw. */
    private static void sidebar(class_332 graphics, class_266 objective, Operation<Void> original) throws Exception {
        // The mixin bodies are private, so they are found by name and made accessible; an empty
        // anonymous subclass supplies the instance.
        Method body = GuiSidebarMixin.class.getDeclaredMethod("apexintegration$placeSidebar",
                class_332.class, class_266.class, Operation.class);
        body.setAccessible(true);
        body.invoke(new GuiSidebarMixin() {}, graphics, objective, original);
    }

    /** MinimapHudEditorMixin's body at the head of MinimapSession.getHideMinimapUnderScreen: true when it forces "show". */
    private static boolean underEditor() throws Exception {
        Method body = MinimapHudEditorMixin.class.getDeclaredMethod("apexintegration$showUnderHudEditor",
                CallbackInfoReturnable.class);
        body.setAccessible(true);
        // Starts from the game's own answer, true; the body counts as forcing "show" only if it
        // cancels with false.
        CallbackInfoReturnable<Boolean> info = new CallbackInfoReturnable<>("getHideMinimapUnderScreen", true);
        body.invoke(new MinimapHudEditorMixin() {}, info);
        return info.isCancelled() && !info.getReturnValue();
    }

    /** BossBarAreaHeadMixin's body, wrapping the boss-bar title draw at (10, 3). */
    private static int areaHead(class_332 graphics, class_2561 title, Operation<Integer> original) throws Exception {
        Method body = BossBarAreaHeadMixin.class.getDeclaredMethod("si$drawAreaHead", class_332.class, class_327.class,
                class_2561.class, int.class, int.class, int.class, Operation.class);
        body.setAccessible(true);
        // Passes the title position (10, 3) and -1 as the remaining int, and returns the body's
        // int result.
        return (int) body.invoke(new BossBarAreaHeadMixin() {}, graphics, client.field_1772, title, 10, 3, -1, original);
    }
}
