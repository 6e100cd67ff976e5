/*
 * Exercises the menu kit's dev tools with a dev source folder, in a fixed test order because each
 * test builds on state left by the one before. Log capture is installed before the client starts,
 * so the first test can read the boot-time validation summary. Layout files are written under the
 * dev source folder and picked up by a file watcher on its own thread. The tests then alternate
 * short sleeps with game ticks until the change appears in the open menu or the log. Menus are
 * driven through MenuDriver command batches, and the last test reads a screenshot pixel to confirm
 * the error banner.
 */
package net.quarovo.apexintegration.modules.menukit;

import static net.quarovo.apexintegration.modules.menukit.MenuDriver.drive;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.menu;
import static net.quarovo.apexintegration.modules.menukit.MenuDriver.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.LogLines;
import net.quarovo.apexintegration.modules.menukit.anim.Motion;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import standin.Launcher;

/** Jobs B7-B9 with a dev source folder (-Dmenukit.devSource=run/devsrc): hot reload, validator, inspector and keys. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenukitDevSourceTest {
    /**
     * Layout files written here override the shipped ones while the dev source property is set.
     */
    static final Path MENUKIT = GameRun.GAME_DIR.resolve("devsrc/assets/apexintegration/menukit");
    private static class_310 client;

    @BeforeAll
    static void start() {
        LogLines.install();
        // Must be set before GameRun.start so the client sees the dev source folder at boot.
        System.setProperty("menukit.devSource", GameRun.GAME_DIR.resolve("devsrc").toAbsolutePath().toString());
        client = GameRun.start(dir -> Files.createDirectories(MENUKIT.resolve("layouts/dev")));
    }

    @Test
    @Order(1)
    void b8ValidatorPassesTheShippedFilesAndNamesABrokenOne() throws Exception {
        // The first since() call returns everything logged from boot, because capture was
        // installed before start.
        String boot = String.join("\n", LogLines.since());
        // (?s) lets .* cross the newlines added by the join, so the summary can sit on any line.
        assertTrue(boot.matches("(?s).*menukit: checked \\d+ files, 0 errors.*"), boot);
        write("layouts/test/broken.xml", "<menukit><layout><column>\n<label text=\"ok\"/>\n<lable text=\"typo\"/>"
                + "</column></layout></menukit>");
        GameRun.console("reload");
        List<String> log = LogLines.since();
        assertTrue(log.stream().anyMatch(l -> l.endsWith("layouts/test/broken.xml:3:1: Unknown element <lable>. "
                + "Did you mean 'table'?")), String.join("\n", log));
        assertTrue(log.stream().anyMatch(l -> l.endsWith(" files, 1 errors")), String.join("\n", log));
        // Deleted so the broken file doesn't add errors to later reloads.
        Files.delete(MENUKIT.resolve("layouts/test/broken.xml"));
    }

    @Test
    @Order(2)
    void b7EditedLayoutRebuildsTheOpenMenuAndABrokenEditKeepsIt() throws Exception {
        String boxes;
        // The dev copy starts as the shipped layout, so the edits below differ from it only by the
        // replaced text.
        try (InputStream in = getClass().getResourceAsStream("/assets/apexintegration/menukit/layouts/dev/boxes.xml")) {
            boxes = new String(in.readAllBytes());
        }
        write("layouts/dev/boxes.xml", boxes);
        drive("open boxes");
        // Adds id "hot" to the label whose text starts "Row,". If that text isn't found, the file
        // is unchanged, await returns null and the assertion fails.
        write("layouts/dev/boxes.xml", boxes.replace("<label text=\"Row,", "<label id=\"hot\" text=\"Row,"));
        assertNotNull(await("hot"));
        // Called here to move the log mark, so count only sees lines logged after the broken edit.
        LogLines.since();
        write("layouts/dev/boxes.xml", boxes.replace("<grid columns=\"4\"", "<grid colour=\"red\" columns=\"4\""));
        // Waits at most 60 rounds of 50 ms sleep plus a tick, stopping once the validator logs the
        // bad attribute.
        for (int i = 0; i < 60 && LogLines.count("Unknown attribute 'colour' on <grid>") == 0; i++) pause();
        assertNotNull(Ui.search(menu().ui().root(), "hot", Label.class), "the broken edit keeps the last good tree");
        // Restores the shipped layout for the tests that follow.
        write("layouts/dev/boxes.xml", boxes);
    }

    @Test
    @Order(3)
    void b9InspectorDevKeysAndErrorBanner() throws Exception {
        drive("open controls", "wait 1", "key i ctrl shift");
        assertTrue(DevMode.inspector);
        // Alt-click dumps the widget under the pointer.
        net.minecraft.class_3675.setKeyPressed(GLFW.GLFW_KEY_LEFT_ALT, true);
        LogLines.since();
        drive("tap echo");
        net.minecraft.class_3675.setKeyPressed(GLFW.GLFW_KEY_LEFT_ALT, false);
        assertEquals(1, LogLines.count("menukit subtree:"));
        // The first press turns the inspector off. After the next two, the canvas is forced to a
        // height of 377. Two more presses leave it unforced.
        drive("key i ctrl shift", "key s ctrl shift", "key s ctrl shift");
        assertEquals(377, menu().canvas().height());
        drive("key s ctrl shift", "key s ctrl shift");
        assertFalse(menu().canvas().forced());
        boolean reduced = Motion.reduced();
        Ui before = menu().ui();
        // Together, these three keys flip reduced motion, replace the menu's Ui instance and set
        // packMissing, as checked below.
        drive("key m ctrl shift", "key r ctrl shift", "key t ctrl shift");
        assertEquals(!reduced, Motion.reduced());
        assertNotSame(before, menu().ui());
        assertTrue(DevMode.packMissing);
        drive("key m ctrl shift", "key t ctrl shift");

        // A page layout that lacks an id its Java binds: the page stays empty and the banner names the problem.
        write("layouts/dev/inputs.xml", "<menukit><layout><column><label text=\"no ids\"/></column></layout></menukit>");
        drive("tap inputs", "wait 1");
        assertTrue(Ui.all(menu().ui().root(), Widget.class).stream().noneMatch(w -> "price".equals(w.id)));
        Launcher.frame();
        // Renders a frame, then captures the framebuffer. Try-with-resources closes the native
        // image.
        try (class_1011 frame = class_318.method_1663(client.method_1522())) {
            int abgr = frame.method_4315(4, 4);
            // The pixel comes back with red in the low byte and green in the next one. Strong red
            // with little green at (4, 4) is taken as the banner.
            int red = abgr & 0xFF, green = abgr >> 8 & 0xFF;
            assertTrue(red > 0x80 && green < 0x40, Integer.toHexString(abgr));
        }
        // Removing the override returns the inputs page to its shipped layout.
        Files.delete(MENUKIT.resolve("layouts/dev/inputs.xml"));
    }

    private static void write(String file, String text) throws Exception {
        Path path = MENUKIT.resolve(file);
        // Creates parent folders so new subfolders such as layouts/test can be written.
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /** Ticks while the file watcher (its own thread, 150 ms quiet time) reports the change, until the id shows. */
    private static Widget await(String id) throws InterruptedException {
        // Bounded to 60 rounds, at least 3 s of sleep in all. It returns null rather than failing,
        // so the caller's assertion reports the failure.
        for (int i = 0; i < 60; i++) {
            Widget found = Ui.search(menu().ui().root(), id, Widget.class);
            if (found != null) return found;
            pause();
        }
        return null;
    }

    private static void pause() throws InterruptedException {
        // The sleep gives the watcher thread time to report. The tick lets the client apply the
        // reload on its own thread.
        Thread.sleep(50);
        GameRun.tick(1);
    }
}
