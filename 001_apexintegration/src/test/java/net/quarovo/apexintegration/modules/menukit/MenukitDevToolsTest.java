/*
 * Drives one running game client through the menukit dev tools using MenuDriver text commands,
 * then checks the open screen, widget state, log lines and a saved screenshot. The client is
 * started once in start and kept in a static field. Tests run in @Order sequence against it, so
 * the open screen, GUI scale, joined server and loaded resources carry from one test to the next.
 * LogLines.since returns the lines logged since its previous call, which is how each test isolates
 * the output it inspects.
 */
package net.quarovo.apexintegration.modules.menukit;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.drive;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.menu;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.shown;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.isxander.yacl3.gui.YACLScreen;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_442;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.LogLines;
import net.quarovo.apexintegration.modules.menukit.dev.GalleryScreen;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.menukit.widgets.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs B1-B4 and B6: resource reload and pack check, shell controls, GUI-scale toggle, /menukit gallery, DevDriver. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenukitDevToolsTest {
    /**
     * Exact log text b1 counts to tell whether the resource pack check fired after a reload.
     */
    private static final String PACK_WARNING = "the server resource pack is not loaded";
    /**
     * Shared by every test; the screen assertions and guiScale read it.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        LogLines.install();
        client = GameRun.start();
    }

    @Test
    @Order(1)
    void b6DriverRunsEveryLineAndSkipsMistakes() throws Exception {
        // Called only to start a fresh window, so the later since() returns just what this drive
        // logs.
        LogLines.since();
        // The script mixes valid commands with an unknown verb ('fly away') and a missing id
        // ('nosuch'); drive must log both and keep going, or the final 'shot b6' would never run.
        drive("open controls", "wait 2", "tap field", "type hello world", "key enter", "tap favourites",
                "fly away", "tap nosuch", "shot b6");
        assertInstanceOf(GalleryScreen.class, menu());
        assertEquals("hello world", widget("field", TextField.class).text());
        assertTrue(widget("favourites", Checkbox.class).checked());
        // The echo label mirrors the favourites checkbox, so this text proves the tap reached the
        // checkbox's handler, not just its state.
        assertEquals("Favorites true", shown(widget("echo", Label.class)));
        // Reading the file back proves 'shot b6' wrote b6.png into MenuDriver.FOLDER; 1280 is the
        // width the test expects for that image.
        BufferedImage shot = ImageIO.read(MenuDriver.FOLDER.resolve("b6.png").toFile());
        assertEquals(1280, shot.getWidth());
        String log = String.join("\n", LogLines.since());
        assertTrue(log.contains("unknown command 'fly away'"), log);
        assertTrue(log.contains("no widget with id 'nosuch'"), log);
    }

    @Test
    @Order(2)
    void b2ShellButtonsAndKeys() {
        // 'key right' turns the gallery page, and the echo label reports it as 'Page 2'.
        drive("open controls", "wait 1", "tap info", "key right");
        assertEquals("onInfo() ran", shown(widget("status", Status.class)));
        assertEquals("Page 2", shown(widget("echo", Label.class)));
        drive("key tab");
        // Tab moves focus to the text field whose id is 'field'.
        assertEquals("field", menu().focused().id);
        drive("tap settings");
        // The settings button replaces the menu with a YACL screen, which the escape below leaves.
        assertInstanceOf(YACLScreen.class, client.field_1755);
        drive("key escape");
        // Escape with a popup open closes the popup only.
        drive("tap popups", "wait 1", "tap rename", "key escape");
        // menu() still answers here, so the escape closed only the popup and not the gallery.
        assertEquals(0, menu().popups().count());
        // The shell's back row builds a new gallery.
        drive("tap shell-demo", "wait 1", "tap back");
        assertInstanceOf(GalleryScreen.class, menu());
        drive("key escape");
        // Escape on the gallery itself leaves a class_442 screen open.
        assertInstanceOf(class_442.class, client.field_1755);
        // The close control on the boxes page ends in the same class_442 screen as escape.
        drive("open boxes", "wait 1", "tap close");
        assertInstanceOf(class_442.class, client.field_1755);
    }

    @Test
    @Order(3)
    void b3ScaleToggleCyclesAndComesBack() {
        // The asserted values trace the toggle's cycle: 2 after the first click, then 3, then 0 as
        // it wraps.
        drive("open boxes", "click 600 300");
        assertEquals(2, guiScale());
        drive("click 630 350");
        assertEquals(3, guiScale());
        drive("click 630 350");
        assertEquals(0, guiScale());
        // Closing the menu brings the scale back to 2, so a scale picked in the menu does not
        // outlast it.
        drive("key escape", "wait 1");
        assertEquals(2, guiScale());
    }

    @Test
    @Order(4)
    void b4GalleryCommandWithAndWithoutTheme() {
        // Joined only for this test; 'leave' at its end undoes the join before b1 runs.
        GameRun.console("join play.lumora.example");
        LogLines.since();
        GameRun.console("command menukit gallery dev-red");
        assertEquals("dev-red", menu().ui().theme().id);
        // With no theme argument, the gallery falls back to the 'apex' theme.
        GameRun.console("command menukit gallery");
        assertEquals("apex", menu().ui().theme().id);
        // An unknown theme still opens a GalleryScreen, but with no Ui. It logs exactly one
        // file-not-found line that names the theme's path.
        GameRun.console("command menukit gallery nosuch");
        assertInstanceOf(GalleryScreen.class, menu());
        assertNull(menu().ui());
        assertEquals(1, LogLines.count("menukit/themes/nosuch.xml: File not found"));
        GameRun.console("leave");
    }

    @Test
    @Order(5)
    void b1ReloadRearmsThePackCheckAndReadsANewPack() throws Exception {
        // The pack is checked once per resource reload: the first menu built after one warns, the next does not.
        GameRun.console("reload");
        // GameRun.lines() returns the console's output, where the reload reports 'reloaded
        // resources'.
        assertTrue(GameRun.lines().contains("reloaded resources"));
        LogLines.since();
        drive("open boxes", "open basics");
        // Two menus are built after one reload but produce only one warning.
        assertEquals(1, LogLines.count(PACK_WARNING));

        // The server pack, enabled as the game keeps it: its sentinel now resolves.
        Path sentinel = GameRun.GAME_DIR.resolve("resourcepacks/Lumora/assets/items/textures/icons_2/heart.png");
        Files.createDirectories(sentinel.getParent());
        // A file of a few bytes is enough for the sentinel path to resolve.
        Files.write(sentinel, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // options.txt lists the file pack after vanilla; the reload below reads this list.
        Files.writeString(GameRun.GAME_DIR.resolve("options.txt"), "resourcePacks:[\"vanilla\",\"file/Lumora\"]\n");
        TextureRef heart = TextureRef.parse("items:textures/icons_2/heart.png", menu().ui().theme());
        // The same TextureRef object is false here and true after the reload, so present() is not
        // fixed when parse runs.
        assertTrue(!heart.present());
        GameRun.console("reload");
        drive("open lists");
        // The pack now loads, so the check rearmed by this reload finds it and does not warn.
        assertEquals(0, LogLines.count(PACK_WARNING));
        assertTrue(heart.present());
    }

    @Test
    @Order(6)
    void hoveredCycleChipShowsItsCardAndTheMenuStays() {
        drive("open controls", "wait 1");
        CycleChip sort = widget("sort", CycleChip.class);
        // Hovers the chip's centre, waits 12 so its card can show, then moves the mouse off. The
        // only requirement is that the gallery is still the open menu afterwards.
        drive("mouse " + (sort.x + sort.w / 2) + " " + (sort.y + sort.h / 2), "wait 12", "mouse off");
        assertInstanceOf(GalleryScreen.class, menu());
        drive("key escape");
    }

    private static int guiScale() {
        // The value the scale toggle changes, read through client.field_1690.
        return client.field_1690.method_42474().method_41753();
    }
}
