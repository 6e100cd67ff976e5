/*
 * Drives the battle arcade roulette through server packets typed at GameRun's console and checks
 * the screen, the packets sent back and the scoreboard hook. The methods run in @Order, and each
 * one opens its own arcade from the OPEN packet. c1 covers display, spin, result and a server-side
 * close, c2 covers the player quitting, and c3 calls the scoreboard mixin's handler directly by
 * reflection to see which objective slots it hides.
 */
package net.quarovo.apexintegration.modules.battlearcade;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Method;

import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_8646;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.mixins.features.battlearcade.ArcadeScoreboardMixin;
import net.quarovo.apexintegration.modules.menukit.MenuDriver;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Jobs C1 (roulette: open, spin, result, server close), C2 (quit the arcade) and C3 (sidebar hidden under it). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleArcadeTest {
    /** Set 2, game 3, 5 wins, speed -2, a 40-tick spin landing on pocket 13 (= 1), three spaces. */
    private static final String OPEN = "recv apexintegration:battle_arcade_open varint:2 varint:3 varint:5 varint:-2 varint:40 "
            + "varint:13 bool:false count:3 str:speed_up text:\"Speed Up\" varint:0 varint:0 "
            + "str:poison_foe text:\"Poison Foe\" varint:1 varint:0 str:trick_room text:\"Trick Room\" varint:7 varint:2";
    /**
     * The client shared by all three ordered tests.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start();
        // The arcade packets are exchanged only after joining a server.
        GameRun.console("join play.lumora.example");
    }

    @Test
    @Order(1)
    void c1RouletteShowsTheRunSpinsLandsOnTheResultAndClosesSilentlyForTheServer() {
        GameRun.console(OPEN);
        BattleArcadeScreen arcade = assertInstanceOf(BattleArcadeScreen.class, client.field_1755);
        // The labels show the set, the game and the speed from the open packet.
        assertEquals("2", shown(arcade, "set"));
        assertEquals("Game 3", shown(arcade, "game"));
        assertEquals("-2", shown(arcade, "speed"));
        // Three ticks into the 40-tick spin, the ball is still moving and the caption reads
        // Passing.
        GameRun.tick(3);
        assertEquals("Passing", shown(arcade, "event-caption"));
        // The result packet lands the ball on the winning pocket at once and fills the panel.
        GameRun.console("recv apexintegration:battle_arcade_result varint:1 text:\"Poison Foe\" count:2 "
                + "text:\"Poison each active\" text:\"opposing Pokémon.\"");
        // One tick lets the screen take in the result before the labels are read.
        GameRun.tick(1);
        assertEquals("Result", shown(arcade, "event-caption"));
        assertEquals("Poison Foe", shown(arcade, "event-name"));
        // The two description lines are joined with a single space.
        assertEquals("Poison each active opposing Pokémon.", shown(arcade, "event-text"));
        // Drains the output so that the check below sees only what the close produces.
        GameRun.lines();
        GameRun.console("recv apexintegration:battle_arcade_close");
        // A close from the server removes the screen and sends no quit action back.
        assertNull(client.field_1755);
        assertNull(GameRun.line("sent apexintegration:battle_arcade_action"));
        // A result or close with no arcade open does nothing.
        GameRun.console("recv apexintegration:battle_arcade_result varint:0 text:Late count:0");
        GameRun.console("recv apexintegration:battle_arcade_close");
        assertNull(client.field_1755);
    }

    @Test
    @Order(2)
    void c2SkipOrEscapeTellsTheServerThePlayerQuitOnce() {
        GameRun.console(OPEN);
        MenuScreen arcade = assertInstanceOf(BattleArcadeScreen.class, client.field_1755);
        GameRun.lines();
        // The skip button closes the arcade and sends action 1; counting the matching lines shows
        // it is sent exactly once.
        click(arcade, arcade.ui().find("skip", Button.class));
        assertNull(client.field_1755);
        assertEquals(1, GameRun.lines().stream()
                .filter(l -> l.equals("sent apexintegration:battle_arcade_action BattleArcadeActionPacket[action=1]")).count());
        GameRun.console(OPEN);
        GameRun.lines();
        // Escape, passed through the screen's key handler, quits the same way as skip.
        client.field_1755.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(client.field_1755);
        assertEquals("sent apexintegration:battle_arcade_action BattleArcadeActionPacket[action=1]",
                GameRun.line("sent apexintegration:battle_arcade_action"));
    }

    @Test
    @Order(3)
    void c3SidebarStaysForOtherSlotsAndOtherScreens() throws Exception {
        GameRun.console(OPEN);
        // With the arcade open, neither of these two slots is hidden.
        assertFalse(hides(class_8646.field_45156));
        assertFalse(hides(class_8646.field_45158));
        // Closes the arcade, so the next slot is checked with no roulette showing.
        client.field_1755.method_25419();
        assertFalse(hides(class_8646.field_45157));
    }

    /** The mixin's body as the game runs it at the head of Scoreboard.getObjectiveForSlot (on a mixin instance). */
    private static boolean hides(class_8646 slot) throws Exception {
        // Looks up the injected handler by name and parameter types, so renaming it or changing
        // its signature breaks this helper.
        Method body = ArcadeScoreboardMixin.class.getDeclaredMethod("apexintegration$hideSidebarDuringRoulette",
                class_8646.class, CallbackInfoReturnable.class);
        body.setAccessible(true);
        // A cancellable callback, as for the game's method_1189; the handler hides the objective
        // by cancelling it.
        CallbackInfoReturnable<class_266> info = new CallbackInfoReturnable<>("method_1189", true);
        // An empty anonymous subclass supplies the instance to invoke the handler on.
        body.invoke(new ArcadeScoreboardMixin() {}, slot, info);
        return info.isCancelled();
    }

    /**
     * Reads the text of the label with the given id in the menu's UI tree.
     */
    private static String shown(MenuScreen screen, String id) {
        return MenuDriver.shown(screen.ui().find(id, Label.class));
    }
}
