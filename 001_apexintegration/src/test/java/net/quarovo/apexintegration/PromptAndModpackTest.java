/*
 * Boots and joins the network once, then runs ordered tests on the server text prompt, the modpack
 * warning, the outdated-modpack screen and the theme. The screens are driven through MenuDriver
 * click and type and through raw GLFW key codes, and what the client sends or opens is read back
 * from GameRun lines. Order matters: the first warning test uses the connection opened at boot,
 * the second resets the once-per-connection state by leaving and joining, and i2 leaves for good
 * before it runs the disconnect cases.
 */
package net.quarovo.apexintegration;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.click;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_9812;
import net.quarovo.apexintegration.mixins.features.apex.OutdatedModpackMixin;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.theme.ThemeLoader;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.modpack.ModpackWarningScreen;
import net.quarovo.apexintegration.modules.modpack.OutdatedModpackScreen;
import net.quarovo.apexintegration.modules.prompt.TextPromptScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Jobs H1 (server text prompt), I1 (server modpack warning) and I2 (outdated-modpack screen), and the theme. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PromptAndModpackTest {
    /**
     * Prompt payload template whose %d is the prompt id. Its initial text is Home and its hint
     * says between 3 and 24 letters, which the length checks in the first test follow.
     */
    private static final String PROMPT = "recv apexintegration:text_prompt varint:%d text:{\"text\":\"Name your base\"} "
            + "text:{\"text\":\"Base name\"} str:Home varint:24 varint:3 varint:1 varint:1 varint:200 bool:false "
            + "bool:false text:{\"text\":\"Between 3 and 24 letters.\"} text:\"\" bool:true";
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start();
        GameRun.console("join play.lumora.example");
    }

    @Test
    @Order(1)
    void h1PromptSendsTheTypedTextAndFollowsTheServersVerdict() {
        // Opens prompt id 7, the id that the reply and the verdicts below must carry.
        GameRun.console(PROMPT.formatted(7));
        TextPromptScreen host = assertInstanceOf(TextPromptScreen.class, client.field_1755);
        Widget dialog = host.popups().top().root;
        Button confirm = Ui.search(dialog, "input-confirm", Button.class);
        // The unchanged text and then a too short one cannot be confirmed.
        assertFalse(confirm.enabled);
        // Four backspaces delete the four letters of Home, leaving an empty field.
        for (int i = 0; i < 4; i++) host.method_25404(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        // Ha has two letters, fewer than the three the hint asks for, so confirm stays disabled.
        // Adding rbor makes Harbor, with six letters.
        type(host, "Ha");
        assertFalse(confirm.enabled);
        type(host, "rbor");
        // Drops earlier lines so the reply line read next is the one from this click.
        GameRun.lines();
        click(host, confirm);
        assertEquals("sent apexintegration:text_prompt_reply TextPromptReplyPacket[id=7, submitted=true, text=Harbor]",
                GameRun.line("sent apexintegration:text_prompt_reply"));
        // Busy until the verdict: a rejection shows the errors and frees the form, a result for another id does nothing.
        assertFalse(confirm.enabled);
        // A rejection for id 7 with a single error message.
        GameRun.console("recv apexintegration:text_prompt_result varint:7 bool:false count:1 text:{\"text\":\"Taken\"}");
        assertTrue(Ui.search(dialog, "input-errors", Label.class).visible);
        assertTrue(confirm.enabled);
        GameRun.console("recv apexintegration:text_prompt_result varint:8 bool:true count:0");
        assertSame(host, client.field_1755);
        // Only the success for id 7 closes the prompt screen.
        GameRun.console("recv apexintegration:text_prompt_result varint:7 bool:true count:0");
        assertNull(client.field_1755);
    }

    @Test
    @Order(2)
    void h1NewPromptReplacesTheOldOneAndEscapeCancelsIt() {
        // Two prompts in a row: the second replaces the first within the same screen, leaving one
        // popup.
        GameRun.console(PROMPT.formatted(1));
        GameRun.console(PROMPT.formatted(2));
        MenuScreen host = assertInstanceOf(TextPromptScreen.class, client.field_1755);
        assertEquals(1, host.popups().count());
        // The replaced prompt gets no answer; the open one is answered as cancelled and its screen closes.
        assertNull(GameRun.line("sent apexintegration:text_prompt_reply"));
        // Escape answers the open prompt, id 2, as not submitted with empty text.
        host.method_25404(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertEquals("sent apexintegration:text_prompt_reply TextPromptReplyPacket[id=2, submitted=false, text=]",
                GameRun.line("sent apexintegration:text_prompt_reply"));
        assertNull(client.field_1755);
    }

    @Test
    @Order(3)
    void i1WarningOpensAfterTheClearTicksOnceAndOpensItsLink() {
        // The warning carries a title, a body and the link that its button opens.
        GameRun.console("recv apexintegration:modpack_warning text:{\"text\":\"Update\"} text:{\"text\":\"Version 7.2 is out.\"} "
                + "str:https://lumora.example/modpack");
        // Nothing is shown after 35 ticks but the warning is shown after 40, so it waits for a
        // spell of ticks with no screen open that ends between 36 and 40.
        GameRun.tick(35);
        assertNull(client.field_1755);
        GameRun.tick(5);
        ModpackWarningScreen warning = assertInstanceOf(ModpackWarningScreen.class, client.field_1755);
        GameRun.lines();
        // The link button opens the payload's link, which is reported as an opened line.
        click(warning, warning.ui().find("warning-link", Button.class));
        assertEquals("opened https://lumora.example/modpack", GameRun.line("opened"));
        // A second warning that arrives while this one is open goes with it.
        GameRun.console("recv apexintegration:modpack_warning text:{\"text\":\"Twice\"} text:\"\" str:https://lumora.example");
        // Closing this warning leaves no screen, so the second warning did not queue behind it.
        click(warning, warning.ui().find("warning-close", Button.class));
        assertNull(client.field_1755);
        // Shown once per connection.
        GameRun.console("recv apexintegration:modpack_warning text:{\"text\":\"Again\"} text:\"\" str:https://lumora.example");
        // 45 ticks is longer than the delay above, so the warning would already be showing if it
        // were going to.
        GameRun.tick(45);
        assertNull(client.field_1755);
    }

    @Test
    @Order(4)
    void i1InterruptedWarningReturnsAndOnlyWebLinksOpen() {
        // Leaving and joining again starts a new connection, so a warning may be shown once more.
        GameRun.console("leave");
        GameRun.console("join play.lumora.example");
        // A file: link, used below to check that links that are not web links do not open.
        GameRun.console("recv apexintegration:modpack_warning text:{\"text\":\"Odd\"} text:\"\" str:file:///etc/hosts");
        GameRun.tick(45);
        assertInstanceOf(ModpackWarningScreen.class, client.field_1755);
        // Another screen takes over: the warning waits for the next clear spell.
        client.method_1507(new TextPromptScreen(class_2561.method_43473()));
        client.method_1507(null);
        GameRun.tick(45);
        ModpackWarningScreen warning = assertInstanceOf(ModpackWarningScreen.class, client.field_1755);
        GameRun.lines();
        click(warning, warning.ui().find("warning-link", Button.class));
        // No opened line appears, because the file link is refused.
        assertNull(GameRun.line("opened"));
        warning.method_25419();
    }

    @Test
    @Order(5)
    void i2RegistrySyncDisconnectShowsTheOutdatedModpackScreen() throws Exception {
        // Leaves for good, so the disconnect cases run with no connection.
        GameRun.console("leave");
        // The bare unknown-remote key does not produce the screen. Only a reason containing the
        // .title key does, even behind a literal prefix.
        assertNull(disconnectScreen(class_2561.method_43471("fabric-registry-sync-v0.unknown-remote")));
        class_437 screen = disconnectScreen(class_2561.method_43470("Disconnected: ")
                .method_10852(class_2561.method_43471("fabric-registry-sync-v0.unknown-remote.title")));
        OutdatedModpackScreen outdated = assertInstanceOf(OutdatedModpackScreen.class, screen);
        client.method_1507(outdated);
        GameRun.tick(2);
        GameRun.lines();
        click(outdated, outdated.ui().find("warning-link", Button.class));
        // The outdated screen's link is checked only for its https scheme.
        assertTrue(GameRun.line("opened").startsWith("opened https://"));
        click(outdated, outdated.ui().find("warning-close", Button.class));
        // Closing leads to a class_500 screen rather than to no screen.
        assertInstanceOf(class_500.class, client.field_1755);
    }

    @Test
    @Order(6)
    void themesHoldEveryTokenTheCodeReads() {
        // The dev-red theme must define every colour, texture and sound token listed here. Each
        // assertion names the token that is absent.
        Theme theme = ThemeLoader.get("dev-red");
        for (String colour : ("bad chart-bg chart-line chip-fill chip-on count cyan dim dim-overlay eq-in eq-mid eq-out "
                + "faint field-in1 field-in2 foot-base foot-bot foot-rim foot-top foot-well foot-well-rim gold good "
                + "header-title locked-bot locked-hi locked-lip locked-top nav-current nav-hover nav-on nav-rim "
                + "nav-shadow nav-well new-border new-fill new-light outline pale red row-alt row-hover row-selected "
                + "scroll-thumb scroll-thumb-hover scroll-track skill-trophy slot-bot slot-hi slot-lip slot-out-b "
                + "slot-out-t slot-top tab-edge tab-line tab-off text well-bot well-edge-bot well-edge-top well-top "
                + "white aqua name bar-style bar-style-light bar-style-dark bar-green bar-green-light bar-green-dark")
                .split(" ")) {
            assertTrue(theme.hasColour(colour), colour);
        }
        // An empty colour name must not throw; its result is not checked.
        theme.colour("");
        for (String texture : ("button-green button-gray button-red arrow-left arrow-right diamond check click-left "
                + "click-middle click-right magnifier exit frame-strip locked star plus heart").split(" ")) {
            assertTrue(theme.texture(texture).present(), texture);
        }
        for (String sound : "click back reel-open reel-lock reel-land-common reel-land-rare reel-land-legendary reel-land-exotic"
                .split(" ")) {
            assertTrue(theme.sound(sound).id() != null, sound);
        }
    }

    /** The outdated-modpack mixin's body, run as the game runs it at the head of the disconnect-screen call. */
    private static class_437 disconnectScreen(class_2561 reason) throws Exception {
        // The private body is reached by reflection with its parameter types, and it is given a
        // cancellable callback info for method_52786.
        Method body = OutdatedModpackMixin.class.getDeclaredMethod("apexintegration$outdatedModpack",
                class_9812.class, CallbackInfoReturnable.class);
        body.setAccessible(true);
        CallbackInfoReturnable<class_437> info = new CallbackInfoReturnable<>("method_52786", true);
        body.invoke(new OutdatedModpackMixin() {}, new class_9812(reason), info);
        // A screen comes back only when the body cancelled the call; otherwise the result is null,
        // as in the bare-key case.
        return info.isCancelled() ? info.getReturnValue() : null;
    }
}
