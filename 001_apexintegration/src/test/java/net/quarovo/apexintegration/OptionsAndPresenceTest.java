/*
 * Boots with an empty driver folder, then checks that the options screen writes changes through to
 * the options file and that a server presence payload replaces the local presence. The options
 * test opens its screen by writing a command file into that folder and then clicks at fixed
 * coordinates, so it depends on the screen's layout at the window size the test client boots with.
 */
package net.quarovo.apexintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.isxander.yacl3.gui.YACLScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs W4 (options screen and options file) and V1 (Discord presence). */
class OptionsAndPresenceTest {
    private static class_310 client;

    @BeforeAll
    static void start() {
        // The driver folder must exist at boot, because w4 later writes commands.txt into it.
        client = GameRun.start(dir -> Files.createDirectories(dir.resolve("driver")));
        GameRun.tick(2);
    }

    @Test
    void w4OptionsScreenChangesReachTheOptionsFile() throws Exception {
        Path driver = GameRun.GAME_DIR.resolve("driver");
        // The command file is picked up during the following ticks. After three ticks, the options
        // screen must be the current one.
        Files.writeString(driver.resolve("commands.txt"), "options\n");
        GameRun.tick(3);
        YACLScreen screen = assertInstanceOf(YACLScreen.class, client.field_1755);
        assertEquals(false, UserOptions.getClientMenus().wardrobeUseClassicMenus());
        // The "Wardrobe use classic menus" row of the first category, then Done.
        screen.method_25402(320, 130, 0);
        screen.method_25402(320, 346, 0);
        assertTrue(UserOptions.getClientMenus().wardrobeUseClassicMenus());
        assertTrue(Files.readString(GameRun.GAME_DIR.resolve("config/northwind_integration.json"))
                .contains("\"wardrobeUseClassicMenus\":true"));
    }

    @Test
    void v1ServerPresenceReplacesTheMenuPresence() {
        GameRun.console("join play.lumora.example");
        // Clears what joining printed, so the first activity line read is the one from this
        // payload.
        GameRun.lines();
        GameRun.console("recv apexintegration:presence str:\"In the Safari\" str:Catching str:safari/Safari "
                + "str:\"big/Lumora Network\" str:2/8 str:1000/0");
        String activity = GameRun.line("discord activity");
        assertTrue(activity.startsWith("discord activity In the Safari | Catching | PLAYING | "
                + "large=big/Lumora Network | small=safari/Safari | party="), activity);
        // The start of the party field is not checked, only its size 2/8 and the times start=1
        // end=0.
        assertTrue(activity.endsWith(" 2/8 | start=1 end=0"), activity);
        // The same packet again costs no update; a party size that is not a number is dropped.
        GameRun.console("recv apexintegration:presence str:\"In the Safari\" str:Catching str:safari/Safari "
                + "str:\"big/Lumora Network\" str:2/8 str:1000/0");
        assertNull(GameRun.line("discord activity"));
        GameRun.console("recv apexintegration:presence str:Lobby str:\"\" str:\"\" str:\"\" str:x/8 str:\"\"");
        assertNull(GameRun.line("discord activity"));
        GameRun.console("leave");
    }
}
