/*
 * Exercises client-side land claims in five ordered steps that share one connection. Packets typed
 * at GameRun's console set the claim config, the claim tool state and the claims on show.
 * worldFrame passes ClaimRenderer a camera, and that frame is what updates the tool preview and
 * the gizmo's hover and drag. hud() runs the HUD callbacks and collects their centered text, while
 * onUse and onAttack stand for the use and attack inputs. Steps that clear state (m1 leaving)
 * restore it before the next step.
 */
package net.quarovo.apexintegration.modules.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9779;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs M1-M5: claim sync and outlines, the claim HUD, the resize gizmo, inspecting nearby claims, toggle keys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClaimsTest {
    /**
     * The id of the one claim that m1 and m3 show, hide and resize.
     */
    private static final String HOME = "11111111-1111-1111-1111-111111111111";
    /**
     * Makes the diamond sword the claim tool and the book the inspect tool; the later steps depend
     * on both.
     */
    private static final String CONFIG = "recv apexintegration:claim_config id:minecraft:diamond_sword id:minecraft:book "
            + "varint:100 varint:5 varint:64 bool:true varint:128 varint:8";
    /** An editable 2D main claim, x -3..3, z 5..10, with a budget of 500 blocks. */
    private static final String SHOW_HOME = "recv apexintegration:claim_show uuid:" + HOME
            + " byte:0 int:-3 int:0 int:5 int:3 int:0 int:10 bool:false byte:0 str:Home str:Steve "
            + "bool:true bool:true bool:false varint:42 int:500";
    /**
     * Shared client; its player is moved, equipped and set sneaking by the steps.
     */
    private static class_310 client;
    /**
     * Collects overlay messages, which m5 checks by position.
     */
    private static final List<String> OVERLAY = new ArrayList<>();

    @BeforeAll
    static void start() {
        // Binds the outline toggle to O and the map filter to M; m5 presses them with "key o" and
        // "key m".
        client = GameRun.start(dir -> Files.writeString(dir.resolve("options.txt"),
                "key_key.ggplaysintegration.claim_outlines:key.keyboard.o\n"
                        + "key_key.ggplaysintegration.claim_map_only_mine:key.keyboard.m\n"));
        // Sends each overlay message's plain text to OVERLAY in place of the game's display.
        class_746.MESSAGES = (text, overlay) -> OVERLAY.add(text.getString());
        GameRun.tick(25);
        GameRun.console("join play.lumora.example");
        GameRun.console(CONFIG);
        // Puts the player at the origin; the cameras below are placed relative to it.
        client.field_1724.method_5814(0, 0, 0);
        // Drains the output so that line() lookups in the steps see only their own packets.
        GameRun.lines();
    }

    private static void hold(String item) {
        // Replaces the main-hand stack with the item registered under the given id.
        client.field_1724.method_5673(class_1304.field_6173,
                new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(item))));
    }

    /** A camera at a point looking along a direction, as the game's camera is after its update. */
    private static class_4184 camera(double x, double y, double z, float dx, float dy, float dz) {
        // Only position and look vector are overridden; these are the parts of the camera that
        // this test sets.
        return new class_4184() {
            @Override
            public class_243 method_19326() {
                return new class_243(x, y, z);
            }

            @Override
            public Vector3f method_19335() {
                return new Vector3f(dx, dy, dz);
            }
        };
    }

    /** One world frame: what Fabric's AFTER_TRANSLUCENT hands the claim renderer. */
    private static void worldFrame(class_4184 camera) {
        // Supplies the world, a fresh matrix stack, the client's buffer source, a zero tick
        // counter and the given camera.
        ClaimRenderer.render(new WorldRenderContext() {
            @Override
            public class_638 world() {
                return client.field_1687;
            }

            @Override
            public class_4587 matrixStack() {
                return new class_4587();
            }

            @Override
            public class_4597 consumers() {
                return client.method_22940().method_23000();
            }

            @Override
            public class_9779 tickCounter() {
                return new class_9779.class_9780(0F);
            }

            @Override
            public class_4184 camera() {
                return camera;
            }
        });
    }

    private static List<String> hud() {
        List<String> lines = new ArrayList<>();
        // Every centered text draw is recorded instead of drawn, so hud() returns the HUD's
        // centered lines in order.
        class_332 graphics = new class_332(client, new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB)) {
            @Override
            public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
                lines.add(text.getString());
            }
        };
        // Fires the HUD event, which runs every registered HUD renderer against the recording
        // graphics.
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, new class_9779.class_9780(0F));
        return lines;
    }

    @Test
    @Order(1)
    void m4SneakUseWithTheInspectToolAsksForNearbyClaims() {
        hold("minecraft:book");
        // Not sneaking: the use is the world's.
        assertFalse(Gizmo.onUse());
        client.field_1724.method_5660(true);
        assertTrue(Gizmo.onUse());
        assertEquals("sent apexintegration:claim_nearby ClaimNearbyPacket[]", GameRun.line("sent apexintegration:claim_nearby"));
        // A second use within 20 ticks is not swallowed and sends nothing.
        assertFalse(Gizmo.onUse());
        assertNull(GameRun.line("sent apexintegration:claim_nearby"));
        client.field_1724.method_5660(false);
    }

    @Test
    @Order(2)
    void m2HudDescribesTheClaimBeingDrawn() {
        // Holding the claim tool makes the claim packets and the HUD apply.
        hold("minecraft:diamond_sword");
        // A 3D claim from (1,64,2) to the block 5 ahead of the eyes, (0,1,5): 2 x 4 x 64, 8 blocks of 900.
        GameRun.console("recv apexintegration:claim_tool bool:true pos:1,64,2 bool:false bool:true bool:false varint:5 varint:900");
        // The frame resolves the second corner from the camera: looking along +z from eye height
        // 1.62, the point 5 blocks ahead lies in block (0,1,5).
        worldFrame(camera(0, 1.62, 0, 0, 0, 1));
        assertEquals(Box.of(1, 64, 2, 0, 1, 5, true), ClaimRenderer.toolPreview());
        assertFalse(ClaimRenderer.toolPreviewValid());
        // From (1,64,2) to (0,1,5) the size is x 0..1 = 2, z 2..5 = 4 and y 1..64 = 64; the cost
        // is the 2 x 4 footprint, 8, and 900 - 8 = 892.
        assertEquals(List.of("New claim: 2 x 4 x 64 (8 blocks)", "Cost: 8 (892 left after)"), hud());
        // No first corner yet: only the balance.
        GameRun.console("recv apexintegration:claim_tool bool:false bool:false bool:false bool:false varint:5 varint:900");
        worldFrame(camera(0, 1.62, 0, 0, 0, 1));
        assertEquals(List.of("900 claim blocks left"), hud());
        // No claim tool in hand: nothing.
        hold("minecraft:chest");
        // With a tool that is not a claim tool, the HUD draws nothing.
        assertEquals(List.of(), hud());
    }

    @Test
    @Order(3)
    void m1ShownClaimsAreKeptByIdAndKindUntilHiddenOrDisconnected() {
        GameRun.console(SHOW_HOME);
        ClaimView view = ClientClaims.views().iterator().next();
        assertEquals(new Box(-3, 0, 5, 3, 0, 10, false), view.box);
        assertEquals(DisplayKind.MAIN, view.kind);
        // The label joins the claim name and the owner.
        assertEquals("Home (Steve)", view.label().getString());
        // Shown again: replaced in place, keeping its fade-in start.
        GameRun.tick(3);
        GameRun.console(SHOW_HOME.replace("int:3 int:0 int:10", "int:4 int:0 int:10"));
        assertEquals(1, ClientClaims.views().size());
        ClaimView again = ClientClaims.views().iterator().next();
        assertEquals(4, again.box.maxX());
        // The replaced view keeps the first show's start time, so it does not fade in again.
        assertEquals(view.shownAt, again.shownAt);
        worldFrame(camera(0, 1.62, 0, 0, 0, 1));
        // A hide naming another kind leaves it; the right kind removes it.
        GameRun.console("recv apexintegration:claim_hide uuid:" + HOME + " byte:1");
        assertEquals(1, ClientClaims.views().size());
        GameRun.console("recv apexintegration:claim_hide uuid:" + HOME + " byte:0");
        assertTrue(ClientClaims.views().isEmpty());
        // Disconnecting forgets everything.
        GameRun.console(SHOW_HOME);
        GameRun.console("leave");
        // Leaving also drops the claim config, not only the views.
        assertNull(ClientClaims.config());
        assertTrue(ClientClaims.views().isEmpty());
        GameRun.console("join play.lumora.example");
        // Restores the connection, config and player position that the following ordered steps
        // expect.
        GameRun.console(CONFIG);
        client.field_1724.method_5814(0, 0, 0);
    }

    @Test
    @Order(4)
    void m3DraggingTheNorthArrowSendsAResize() {
        hold("minecraft:diamond_sword");
        // A tool state with no first corner, so there is no new-claim preview to compete with the
        // gizmo.
        GameRun.console("recv apexintegration:claim_tool bool:false bool:false bool:false bool:false varint:5 varint:900");
        GameRun.console(SHOW_HOME);
        GameRun.lines();
        // The input for button code 1; method_1416 marks it pressed or released to drive the drag.
        class_3675.class_306 use = class_3675.class_307.field_1672.method_1447(1);
        // Looking west along z = 3.8 at the north face's arrow (x 0.5, 1.2 above the ground).
        worldFrame(camera(6, 1.2, 3.8, -1, 0, 0));
        assertEquals("claims.apexintegration.hud.part.north", Gizmo.hovered().part());
        // The claim is 7 blocks wide in x (-3..3), so moving the north side one row costs 7.
        assertEquals(List.of("Drag the north side", "Each step costs 7 blocks (500 left)"), hud());
        class_304.method_1416(use, true);
        // Pressing use while an arrow is hovered starts a drag, and the use is swallowed.
        assertTrue(Gizmo.onUse());
        // Two blocks further north, then an attack: the drag is dropped, nothing is sent.
        worldFrame(camera(6, 1.2, 1.8, -1, 0, 0));
        // Moving the camera 2 blocks north, from z 3.8 to 1.8, drags minZ from 5 to 3.
        assertEquals(new Box(-3, 0, 3, 3, 0, 10, false), Gizmo.dragBox());
        // An attack during a drag cancels it and is itself swallowed.
        assertTrue(Gizmo.onAttack());
        class_304.method_1416(use, false);
        // The release is handled on the next tick, when a live drag would send its resize.
        GameRun.tick(1);
        assertNull(GameRun.line("sent apexintegration:claim_resize"));
        // Again, released this time: the resize goes to the server and the preview holds until it answers.
        worldFrame(camera(6, 1.2, 3.8, -1, 0, 0));
        class_304.method_1416(use, true);
        assertTrue(Gizmo.onUse());
        worldFrame(camera(6, 1.2, 1.8, -1, 0, 0));
        assertEquals(List.of("Home (Steve)", "7 x 8 (56 blocks)", "Change: +14 (486 left after)", "Too small: at least 100 blocks",
                "Release to apply"), hud());
        class_304.method_1416(use, false);
        GameRun.tick(1);
        assertEquals("sent apexintegration:claim_resize ClaimResizePacket[claim=" + HOME + ", parent=Optional.empty, "
                + "xSide=0, ySide=0, zSide=-1, target=BlockPos{x=-3, y=0, z=3}]", GameRun.line("sent apexintegration:claim_resize"));
        assertTrue(Gizmo.pending());
        // Changing "int:5 int:3" to "int:3 int:3" moves minZ to 3; the show that matches the
        // request clears the pending state.
        GameRun.console(SHOW_HOME.replace("int:5 int:3", "int:3 int:3"));
        assertFalse(Gizmo.pending());
    }

    @Test
    @Order(5)
    void m5ToggleKeysSwitchOutlinesAndTheMapFilter() throws Exception {
        // Clears earlier messages so that the indexes below count only this step's toggles.
        OVERLAY.clear();
        assertTrue(UserOptions.getClaims().showOutlines());
        GameRun.console("key o");
        assertFalse(UserOptions.getClaims().showOutlines());
        assertTrue(Files.readString(GameRun.GAME_DIR.resolve("config/northwind_integration.json"))
                .contains("\"claimOutlines\":false"));
        GameRun.console("key m");
        assertTrue(UserOptions.getClaims().mapOnlyMine());
        // Each key press posts one overlay message that describes the new setting.
        assertEquals(List.of("Claim outlines off", "Claim map: only my claims"), OVERLAY);
        GameRun.console("key o");
        GameRun.console("key m");
        assertTrue(UserOptions.getClaims().showOutlines());
        assertFalse(UserOptions.getClaims().mapOnlyMine());
        // The second M press is the fourth message in the list.
        assertEquals("Claim map: all claims", OVERLAY.get(3));
    }
}
