/*
 * Checks the three jobs that run while the game starts: rewriting the resource pack list after a
 * modpack version change, deleting stale server pack downloads, and showing a low-memory warning
 * ahead of the title screen. The setup lambda writes config, options and download files into the
 * game directory before GameRun starts the client, so the startup jobs have already run when any
 * test method looks at their results.
 */
package net.quarovo.apexintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_442;
import net.quarovo.apexintegration.modules.memory.MemoryWarningScreen;
import net.quarovo.apexintegration.modules.options.UserOptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs W1-W3: what runs at start: resource-pack updater, old server pack cleaner, low-memory warning. */
class StartupMaintenanceTest {
    /**
     * The client started once for the class; the warning test reads its current screen from here.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start(dir -> {
            // A modpack update from 6.0 to 7.0, with rules that rename, remove and add packs.
            Files.writeString(dir.resolve("config/si.txt"), "7.0");
            // The stored last version (6.0) differs from the current one (7.0), which is the case
            // in which the pack rules in the next file are applied.
            Files.writeString(dir.resolve("config/northwind_integration.json"), "{\"lastModpackVersion\":\"6.0\"}");
            // The Java text block doubles each backslash, so the JSON holds
            // "file/Lumora-v\\d+\\.zip" and the pattern seen is Lumora-v, digits, .zip. The
            // pattern "(broken" does not compile, and w1 shows that the other rules still apply
            // next to it.
            Files.writeString(dir.resolve("config/ggplays_resourcepack_updates.json"), """
                    {"updates": {"file/Lumora-v\\\\d+\\\\.zip": "file/Lumora-v2.zip", "file/Extra.*": "file/Extra-v3.zip"},
                     "additions": ["file/Extra.zip"], "removals": ["file/Old.*", "(broken"]}""");
            // resourcePacks is the second line, and w1 reads it back with get(1).
            Files.write(dir.resolve("options.txt"), List.of("version:3955",
                    "resourcePacks:[\"vanilla\",\"file/Lumora-v1.zip\",\"file/OldPack.zip\",\"file/Keep.zip\"]",
                    "incompatibleResourcePacks:[]", "lang:en_us"));
            // One server pack left from a month ago, one downloaded today.
            Path downloads = Files.createDirectories(dir.resolve("downloads/8f2a"));
            Files.writeString(downloads.resolve("old"), "x");
            // Backdating only "old" by 30 days gives the cleaner one stale file and one fresh file
            // in the same folder.
            Files.setLastModifiedTime(downloads.resolve("old"), FileTime.from(Instant.now().minus(30, ChronoUnit.DAYS)));
            Files.writeString(downloads.resolve("new"), "y");
        });
    }

    @Test
    void w1PacksFollowTheModpackUpdate() throws Exception {
        List<String> options = Files.readAllLines(GameRun.GAME_DIR.resolve("options.txt"));
        // Trace of the rules: Lumora-v1.zip matches the update pattern and becomes Lumora-v2.zip,
        // OldPack.zip matches file/Old.* and is dropped, Keep.zip stays, and the added Extra.zip
        // is appended and then renamed by file/Extra.* to Extra-v3.zip at the end.
        assertEquals("resourcePacks:[\"vanilla\",\"file/Lumora-v2.zip\",\"file/Keep.zip\",\"file/Extra-v3.zip\"]",
                options.get(1));
        // After applying the rules, the new version and the added and removed entries are recorded
        // in the misc options.
        assertEquals("7.0", UserOptions.getMisc().getLastModpackVersion());
        assertTrue(UserOptions.getMisc().getAddedResourcePacks().contains("file/Extra.zip"));
        assertTrue(UserOptions.getMisc().getRemovedResourcePacks().contains("file/Old.*"));
    }

    @Test
    void w2OldServerPacksAreDeleted() {
        Path downloads = GameRun.GAME_DIR.resolve("downloads/8f2a");
        // The month-old file is gone and the one written today stays.
        assertFalse(Files.exists(downloads.resolve("old")));
        assertTrue(Files.exists(downloads.resolve("new")));
    }

    @Test
    void w3LowMemoryWarningOverTheTitleScreen() throws Exception {
        // Startup shows the warning in place of the title screen.
        MemoryWarningScreen warning = assertInstanceOf(MemoryWarningScreen.class, client.field_1755);
        // Drains the output seen so far, so the next line("opened") can only match what the click
        // produces.
        GameRun.lines();
        // The guide button opens the launcher's RAM guide; the screen stays.
        warning.method_25402(320, 302, 0);
        assertTrue(GameRun.line("opened").startsWith("opened https://"));
        assertInstanceOf(MemoryWarningScreen.class, client.field_1755);
        // "Don't show again" saves the option and goes back to the title screen.
        warning.method_25402(320, 326, 0);
        assertInstanceOf(class_442.class, client.field_1755);
        // The choice is persisted in the mod's JSON config, not only in memory.
        assertTrue(Files.readString(GameRun.GAME_DIR.resolve("config/northwind_integration.json"))
                .contains("\"hideMemoryWarning\":true"));
    }
}
